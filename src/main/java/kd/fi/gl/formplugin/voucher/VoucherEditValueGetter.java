/*
 * Reads a voucher's header and entry values from the edit form's data model, one model key per
 * getter, for the form's helpers. Entry reads go through entryKey, which subclasses override to
 * read another entry, so the same getters serve more than one voucher form. Flags count only a
 * stored true, and the id falls back to 0 for an unsaved voucher.
 */
package kd.fi.gl.formplugin.voucher;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.fi.gl.util.ContextUtil;

/** Reads a voucher's values from the edit form's model: header ids are 0 and rows' ids 0 when empty. */
public class VoucherEditValueGetter {
    private final IDataModel model;

    public VoucherEditValueGetter(IDataModel model) {
        this.model = model;
    }

    /** The key of the voucher's entry. */
    protected String entryKey() {
        // Each row and entry read calls this anew, so an override redirects all of them.
        return "entries";
    }

    private long id(String field) {
        // A basedata field's id sits under its name plus _id: org is read from org_id.
        return (Long) model.getValue(field + "_id");
    }

    private DynamicObject row(int row) {
        return model.getEntryRowEntity(entryKey(), row);
    }

    private boolean flag(String field) {
        // Boolean.TRUE.equals gives false for null and for any value other than true, so an unset
        // flag reads false.
        return Boolean.TRUE.equals(model.getValue(field));
    }

    public long getOrgId() {
        return id("org");
    }

    public long getBookTypeId() {
        return id("booktype");
    }

    public long getAccountTableId() {
        return id("accounttable");
    }

    public long getPeriodId() {
        return id("period");
    }

    public long getLocalCurrencyID() {
        return id("localcur");
    }

    public long getSystemUserId() {
        // Taken from the request context, not the model.
        return ContextUtil.getUserId();
    }

    public long getAccountId(int row) {
        return row(row).getLong("account_id");
    }

    public long getCurrencyId(int row) {
        return row(row).getLong("currency_id");
    }

    /** The row's assist values by flex field; empty when it has none. */
    @SuppressWarnings("unchecked")
    public Map<String, Object> getAssgrpValue(int row) {
        DynamicObject assgrp = row(row).getDynamicObject("assgrp");
        // A row without an assist group gives an empty map; otherwise the group's value string is
        // parsed as a JSON object, and the result is copied into a new HashMap that callers may
        // change.
        return assgrp == null ? new HashMap<>() : new HashMap<>(JSON.parseObject(assgrp.getString("value"), Map.class));
    }

    public boolean isBudget() {
        return flag("isbudget");
    }

    public String getStatus() {
        return (String) model.getValue("billstatus");
    }

    public String getCheckStatus() {
        return (String) model.getValue("checkstatus");
    }

    public boolean isPost() {
        return flag("ispost");
    }

    public int getEntryCount() {
        return model.getEntryRowCount(entryKey());
    }

    public DynamicObjectCollection getVoucherEntries() {
        return model.getEntryEntity(entryKey());
    }

    public int getEntriesCurrentRowIndex() {
        return model.getEntryCurrentRowIndex(entryKey());
    }

    public Date getBizDate() {
        return (Date) model.getValue("bizdate");
    }

    public Date getBookDate() {
        return (Date) model.getValue("bookeddate");
    }

    /** The voucher's exchange-rate table, or null. */
    public DynamicObject getExRateTable() {
        return (DynamicObject) model.getValue("exratetable");
    }

    /** The voucher's id; 0 while it is not saved. */
    public Long getId() {
        Object id = model.getValue("id");
        // Any Number is widened to long: an Integer 7 gives 7L.
        return id == null ? 0L : ((Number) id).longValue();
    }

    public Object getMainStatus() {
        return model.getValue("mainstatus");
    }

    public Object getSuppStatus() {
        return model.getValue("suppstatus");
    }

    public Object getSourceType() {
        return model.getValue("sourcetype");
    }

    public boolean isReverse() {
        return flag("isreverse");
    }

    public boolean hasReverse() {
        return flag("hasreverse");
    }
}
