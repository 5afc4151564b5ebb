package kd.fi.bd.rate;

/** How a rate is quoted: direct (local currency per unit of foreign) or indirect. */
public enum RateType {
    /**
     * strValue is the quotetype code that getRateType compares against stored rows.
     */
    DIRECT_RATE("0"), INDIRECT_RATE("1");

    private final String strValue;

    RateType(String strValue) {
        this.strValue = strValue;
    }

    public String getStrValue() {
        return strValue;
    }
}
