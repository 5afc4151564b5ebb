package kd.fi.gl.business.service.voucher.option.helper;

import kd.fi.gl.business.service.voucher.option.key.ArgKey;
import kd.fi.gl.util.GLUtil;

/** The voucher options of an org, as GL parameters (bos_sysparam); unset is false. */
public final class VoucherArgConfigServiceHelper {
    private VoucherArgConfigServiceHelper() {
    }

    /**
     * The org's parameter under the key's name; userId is not read.
     */
    public static Object getArgValue(long orgId, long userId, ArgKey key) {
        return GLUtil.getSystemParam(key.getParamName(), orgId);
    }
}
