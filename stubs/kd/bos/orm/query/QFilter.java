// Stand-in for the host platform: a query condition, "property op value", joined with others by and/or.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nested = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter other) {
        nested.add(new Object[] {"AND", other});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter other) {
        nested.add(new Object[] {"OR", other});
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    /** The filters joined to this one, each as {"AND" or "OR", QFilter}, in order. */
    public List<Object[]> getNested() {
        return nested;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(property + " " + cp + " "
                + (value instanceof Collection ? "(" + String.join(",", ((Collection<?>) value).stream().map(String::valueOf).sorted().toList()) + ")" : value));
        nested.forEach(n -> text.append(" ").append(((String) n[0]).toLowerCase()).append(" ").append(n[1]));
        return nested.isEmpty() ? text.toString() : "(" + text + ")";
    }
}
