// Stand-in for the host platform: the total of a list column.
package kd.bos.entity.list;

import java.math.BigDecimal;

public class SummaryResult {
    private final String fieldName;
    private final BigDecimal value;

    public SummaryResult(String fieldName, BigDecimal value) {
        this.fieldName = fieldName;
        this.value = value;
    }

    @Override
    public String toString() {
        return fieldName + "=" + value.stripTrailingZeros().toPlainString();
    }
}
