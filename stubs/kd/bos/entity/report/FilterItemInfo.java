// Stand-in for the host platform: one item of a report filter: a property, its value and how it compares.
package kd.bos.entity.report;

public class FilterItemInfo {
    private final String propName;
    private Object value;
    private final String compareType;

    public FilterItemInfo(String propName, Object value, String compareType) {
        this.propName = propName;
        this.value = value;
        this.compareType = compareType;
    }

    public String getPropName() {
        return propName;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return propName + " " + compareType + " " + value;
    }
}
