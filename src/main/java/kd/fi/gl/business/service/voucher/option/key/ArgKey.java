package kd.fi.gl.business.service.voucher.option.key;

/** The voucher options, each under its parameter name. */
public enum ArgKey {
    /** Rates follow a change of the voucher's date. */
    UPDATE_RATE("updaterate"),
    /** The business date, not the booked date, decides the rate. */
    BIZDATE_CTRL_RATE("bizdatectrlrate");

    /**
     * The name the option is stored under as a GL parameter of the org.
     */
    private final String paramName;

    ArgKey(String paramName) {
        this.paramName = paramName;
    }

    public String getParamName() {
        return paramName;
    }
}
