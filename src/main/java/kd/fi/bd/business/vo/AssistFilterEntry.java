package kd.fi.bd.business.vo;

import java.util.Set;

/** One assist dimension to filter on: its flex field and the values wanted (none: any value of the dimension). */
public class AssistFilterEntry {
    private final String flexField;
    private final Set<Object> values;

    /**
     * values is kept as given, not copied. An empty set means any value of the dimension.
     */
    public AssistFilterEntry(String flexField, Set<Object> values) {
        this.flexField = flexField;
        this.values = values;
    }

    public String getFlexField() {
        return flexField;
    }

    public Set<Object> getValues() {
        return values;
    }
}
