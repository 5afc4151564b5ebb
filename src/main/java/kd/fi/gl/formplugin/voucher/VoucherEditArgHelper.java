package kd.fi.gl.formplugin.voucher;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.fi.gl.business.service.voucher.option.helper.VoucherArgConfigServiceHelper;
import kd.fi.gl.business.service.voucher.option.key.ArgKey;
import kd.fi.gl.util.ContextUtil;

/** The voucher options that the edit form follows, for the voucher's org. */
final class VoucherEditArgHelper {
    private VoucherEditArgHelper() {
    }

    /** Whether the business date, not the booked date, decides the exchange rate. */
    static boolean isBizDateCtrlRate(IDataModel model) {
        // The org is read from the form's model; both casts need a set org and a Boolean
        // parameter.
        return (Boolean) VoucherArgConfigServiceHelper.getArgValue((Long) model.getValue("org_id"), ContextUtil.getUserId(), ArgKey.BIZDATE_CTRL_RATE);
    }

    /** Whether rates follow a date change. */
    static boolean enableUpdateRate(DynamicObject voucher) {
        // Here the org comes from the voucher object, not from the form's model.
        return (Boolean) VoucherArgConfigServiceHelper.getArgValue(voucher.getLong("org"), ContextUtil.getUserId(), ArgKey.UPDATE_RATE);
    }
}
