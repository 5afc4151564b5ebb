package kd.fi.gl.formplugin.voucher.args;

import kd.bos.dataentity.entity.DynamicObject;

/** What an exchange-rate service is told of a row being bound: the row itself and its currency. */
public class EntryGridBindDataExRateArg extends EntryExRateArg {
    private DynamicObject entry;
    /**
     * A primitive, so 0 until set. Row and currency sit beside the inherited view, index and date.
     */
    private long currencyId;

    public void setEntry(DynamicObject entry) {
        this.entry = entry;
    }

    public void setCurrencyId(long currencyId) {
        this.currencyId = currencyId;
    }
}
