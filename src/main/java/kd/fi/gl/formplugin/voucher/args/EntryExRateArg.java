package kd.fi.gl.formplugin.voucher.args;

import java.util.Date;

import kd.fi.gl.formplugin.voucher.VoucherEditView;

/** What an exchange-rate service is told of a row: the view, the row and the rate date. */
public class EntryExRateArg {
    private VoucherEditView view;
    private int rowIndex;
    private Date exRateDate;

    /**
     * With this form, view and date stay null and rowIndex stays 0 until the setters fill them.
     */
    public EntryExRateArg() {
    }

    /**
     * exRateDate is the date the rate is asked for. The three values are kept as given.
     */
    public EntryExRateArg(VoucherEditView view, int rowIndex, Date exRateDate) {
        this.view = view;
        this.rowIndex = rowIndex;
        this.exRateDate = exRateDate;
    }

    public void setView(VoucherEditView view) {
        this.view = view;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    public void setExRateDate(Date exRateDate) {
        this.exRateDate = exRateDate;
    }
}
