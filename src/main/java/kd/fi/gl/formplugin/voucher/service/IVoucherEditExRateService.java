package kd.fi.gl.formplugin.voucher.service;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.fi.gl.formplugin.voucher.VoucherEditView;
import kd.fi.gl.formplugin.voucher.args.EntryExRateArg;
import kd.fi.gl.formplugin.voucher.args.EntryGridBindDataExRateArg;

/** An extension that keeps rates of its own beside the entries' local rate (see VoucherEditRateManager.register). */
public interface IVoucherEditExRateService {
    /**
     * This overload carries the row's entry and currency for a row being bound. The other has only
     * view, row and date.
     */
    void updateExRateType(EntryGridBindDataExRateArg arg);

    void updateExRateType(EntryExRateArg arg);

    void updateExRate(EntryExRateArg arg);

    /** Whether its own currencies need a rate refresh when the rate date changes. */
    boolean isExistsForeignCurrencyEntry(VoucherEditView view, DynamicObjectCollection entries);
}
