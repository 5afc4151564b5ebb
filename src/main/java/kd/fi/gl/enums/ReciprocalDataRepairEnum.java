package kd.fi.gl.enums;

/** The checks of the reciprocal data check-and-repair report, each with its combo code and description. */
public enum ReciprocalDataRepairEnum {
    /** A record whose balance or status disagrees with its write-off log rows. */
    BALANCE("1", "往来余额与核销日志不符"),
    /** A record whose voucher no longer exists. */
    VOUCHER("2", "往来记录的凭证不存在");

    private final String code;
    private final String desc;

    ReciprocalDataRepairEnum(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    /** The check of the code, or null. */
    public static ReciprocalDataRepairEnum getDataRepairEnumByCode(String code) {
        // Compares each check's code to the argument, so a null code matches nothing and gives
        // null; codes are the combo values such as "1".
        for (ReciprocalDataRepairEnum check : values()) {
            if (check.code.equals(code)) {
                return check;
            }
        }
        return null;
    }
}
