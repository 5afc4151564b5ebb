package kd.fi.bd.util;

import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

/** Parameters of a bill, kept under the bill's form id with no org. */
public final class BillParamUtil {
    private BillParamUtil() {
    }

    /** The bill's parameter as a boolean; the default when the parameter is not set. */
    public static boolean getBooleanValue(String formId, String key, boolean defaultValue) {
        String value = SystemParamServiceHelper.getParameter(formId, 0L, key);
        // An unset parameter gives the default. Any set value other than "true", in any case,
        // reads false.
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }
}
