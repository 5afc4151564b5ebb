/*
 * Wraps the voucher edit form's view, data model and page cache, and builds the helpers around
 * them: a value getter chosen by entity id, a cache manager, a label manager, a control-state
 * recorder and a service loader. Other voucher-edit code reaches the form through these getters.
 * Flags live in two places. The account-change flag is kept as a string in the page cache. The
 * copy-line, version-update and property-changed flags are kept in ThreadCache, so only code on
 * the same thread sees them. Further helpers switch budget and balance controls, fill auxiliary
 * (assgrp) values on a row and replace cash flow items in bulk.
 */
package kd.fi.gl.formplugin.voucher;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import kd.bos.bill.OperationStatus;
import kd.bos.cache.ThreadCache;
import kd.bos.context.OperationContext;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.EntryInfo;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.FlexEdit;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.bd.consts.VoucherStatus;
import kd.fi.bd.service.balance.AppHelper;
import kd.fi.bd.util.BDUtil;
import kd.fi.gl.business.service.BatchReplacerFactory;
import kd.fi.gl.business.service.voucher.option.helper.VoucherArgConfigServiceHelper;
import kd.fi.gl.business.service.voucher.option.helper.VoucherCarryConfigServiceHelper;
import kd.fi.gl.business.service.voucher.option.key.ArgKey;
import kd.fi.gl.business.vo.voucher.wrap.DynamicEntryWrap;
import kd.fi.gl.flex.FlexValue;
import kd.fi.gl.flex.FlexValueEntry;
import kd.fi.gl.format.UserFormatter;
import kd.fi.gl.util.AssgrpDefValUtil;
import kd.fi.gl.util.ContextUtil;
import kd.fi.gl.util.FlexUtils;
import kd.fi.gl.util.replace.CashFlowItemBatchReplacer;
import kd.fi.gl.wrap.DynWrapper;

/**
 * 凭证录入界面
 */
public class VoucherEditView {
    private final IFormView vchFormView;
    private final IDataModel voucherEditModel;
    private final IPageCache pageCache;
    private final VoucherEditValueGetter valueGetter;
    private final VoucherEditCacheManager cacheManager;
    private final VoucherEditLabelManager labelManager;
    private final VoucherEditServiceLoader serviceLoader;
    private final VoucherEditControlStateRecoder controlStateRecoder;
    private UserFormatter userFormatter;
    private VoucherEditSummry voucherEditSummry;
    /**
     * Read as a model context variable. When it holds Boolean true, getEntryCurrentPageSize treats
     * the entries as paged even if the grid and the system property say otherwise.
     */
    private static final String MODEL_INIT_LOADSPLITPAGE = "MODEL_INIT_LOADSPLITPAGE";


    /**
     * The value getter is picked by entity id before anything else. The service loader is created
     * last, from this instance, after every other final field has been assigned.
     */
    public VoucherEditView(IFormView vchFormView, IDataModel voucherEditModel, IPageCache pageCache) {
        this.vchFormView = vchFormView;
        this.voucherEditModel = voucherEditModel;
        this.pageCache = pageCache;
        this.valueGetter = this.createValueGetter(vchFormView.getEntityId(), voucherEditModel);
        this.cacheManager = new VoucherEditCacheManager(pageCache);
        this.labelManager = new VoucherEditLabelManager(vchFormView);
        this.controlStateRecoder = new VoucherEditControlStateRecoder(pageCache);
        this.serviceLoader = VoucherEditServiceLoader.create(this);
    }

    public IFormView getVchFormView() {
        return vchFormView;
    }

    public String getEntityId() {
        return vchFormView.getEntityId();
    }

    /**
     * True only for the exact entity id "gl_templatevoucher". The same test picks the value getter
     * type and the entry grid control id.
     */
    public boolean isFromTemplateVoucher() {
        return this.getEntityId().equals("gl_templatevoucher");
    }

    public IDataModel getVoucherEditModel() {
        return voucherEditModel;
    }

    protected IPageCache getPageCache() {
        return pageCache;
    }

    public VoucherEditValueGetter getValueGetter() {
        return valueGetter;
    }

    public VoucherEditCacheManager getCacheManager() {
        return cacheManager;
    }

    protected VoucherEditLabelManager getLabelManager() {
        return labelManager;
    }

    // 语法糖，方便从服务加载器获取服务
    public <T> T getService(Class<? extends T> clazz) {
        return this.serviceLoader.getService(clazz);
    }

    private VoucherEditValueGetter createValueGetter(String formId, IDataModel model) {
        if ("gl_templatevoucher".equals(formId)) {
            return new TemplateVoucherEditValueGetter(model);
        } else {
            return new VoucherEditValueGetter(model);
        }
    }

    protected UserFormatter getUserFormatter() {
        if (this.userFormatter == null) {
            this.userFormatter = new UserFormatter();
        }
        return this.userFormatter;
    }

    protected VoucherEditControlStateRecoder getControlStateRecoder() {
        return this.controlStateRecoder;
    }

    protected VoucherEditSummry getVoucherEditSummry() {
        if (this.voucherEditSummry == null) {
            this.voucherEditSummry = new VoucherEditSummry(this);
        }
        return this.voucherEditSummry;
    }

    /**
     * Template vouchers use the grid "voucherentity" and every other form uses "entries".
     * getEntryCurrentPageSize and setEntryAddAndDeleteIconVisible address "entries" directly, not
     * through this method.
     */
    protected EntryGrid getVoucherEntryGrid() {
        if (this.isFromTemplateVoucher()) {
            return (EntryGrid)this.vchFormView.getControl("voucherentity");
        } else {
            return (EntryGrid)this.vchFormView.getControl("entries");
        }
    }

    protected boolean isEntryNeedPaged() {
        return this.getVoucherEntryGrid().isNeedPaged();
    }

    /**
     * Passing null deletes the key. A Boolean is stored as the string "true" or "false".
     */
    protected void setAccountChanged(Boolean value) {
        if (value == null) {
            this.getCacheManager().removeCache("acct-change");
        } else {
            this.getCacheManager().set("acct-change", value.toString());
        }
    }

    /**
     * Only the exact string "true" counts. A missing key or "false" both give false.
     */
    protected boolean isAccountChanged() {
        return Boolean.TRUE.toString().equals(this.getCacheManager().get("acct-change"));
    }

    /** 标记或清除 “复制新增行” */
    protected VoucherEditView.SafeAutoCloseable setCopyingLine() {
        // Returns a closer that removes the flag. Use it in try-with-resources so the flag is
        // cleared even when the body throws. isCopyingLine only checks that the key exists, so the
        // flag stays set until close runs.
        ThreadCache.put("VoucherEdit_Copying_Line", Boolean.TRUE);
        return () -> ThreadCache.remove("VoucherEdit_Copying_Line");
    }

    protected boolean isCopyingLine() {
        return ThreadCache.exists("VoucherEdit_Copying_Line");
    }

    protected VoucherEditView.SafeAutoCloseable setUpdatingVersion() {
        // Same pattern as setCopyingLine. Close the returned handle, otherwise isUpdatingVersion
        // keeps returning true on this thread.
        ThreadCache.put("VoucherEdit_updating_version", Boolean.TRUE);
        return () -> ThreadCache.remove("VoucherEdit_updating_version");
    }

    protected boolean isUpdatingVersion() {
        return ThreadCache.exists("VoucherEdit_updating_version");
    }

    protected boolean isFlippingPage() {
        // The null check comes first because OperationContext.get() may return null outside an
        // operation. It is true only while the current operation method is setPageIndex.
        return OperationContext.get() != null &&
                "setPageIndex".equals(OperationContext.get().getOpMethod());
    }

    protected void setEpmShowBalanceBtnVisiable() {
        boolean isShowBalance = EpmMserviceInvoker.INSTANCE.isShowBalance("gl_voucher", this.getValueGetter().getOrgId());
        this.getVchFormView().setVisible(isShowBalance, new String[]{"btn_showepmbalance"});
    }

    public void setBudgetVisiable() {
        // accountingtype is shown whenever budget is enabled. generatebudget also needs a
        // modifiable voucher and a form not in VIEW status. The summary panel also needs all rows
        // to fit on one page: with a page size of 100, 120 rows hide it and 80 rows show it.
        boolean enableBudget = this.valueGetter.isBudget();
        boolean canModify = VoucherStatus.canModify(this.voucherEditModel.getDataEntity());
        boolean canEdit = this.vchFormView.getFormShowParameter().getStatus() != OperationStatus.VIEW;
        boolean enableSum = this.voucherEditModel.getEntryRowCount("entries") <= this.voucherEditModel.getEntryPageSize();
        this.vchFormView.setVisible(enableBudget, new String[]{"accountingtype"});
        this.vchFormView.setVisible(enableBudget && canModify && canEdit, new String[]{"generatebudget"});
        this.vchFormView.setVisible(enableBudget && enableSum, new String[]{"accountingtypesumpanel"});
    }

    protected int getEntryCurrentPageSize() {
        // Returns the number of rows on the current page. If the grid is not split-paged, the
        // system property "billmodel.splitpage" (default "false") is not true, and the context
        // variable is not true, every row counts. Otherwise the result is min(pageRow, size): with
        // pageRow 50, 30 rows give 30 and 120 rows give 50.
        String splitPageProperty = AppHelper.getSystemProperty("billmodel.splitpage", Boolean.FALSE.toString());
        Object billSplitVariable = this.getVoucherEditModel().getContextVariable(MODEL_INIT_LOADSPLITPAGE);
        boolean billSplit = billSplitVariable != null && (Boolean)billSplitVariable;
        DynamicObjectCollection entryColl = this.getVoucherEditModel().getDataEntity(true).getDynamicObjectCollection("entries");
        EntryGrid entryGrid = (EntryGrid)this.getVchFormView().getControl("entries");
        if (!entryGrid.isSplitPage() && !Boolean.parseBoolean(splitPageProperty) && !billSplit) {
            return entryColl.size();
        } else {
            return Math.min(entryGrid.getPageRow(), entryColl.size());
        }
    }

    protected EntryInfo getEntryPageInfo() {
        return this.getVoucherEditModel().getEntryPageInfo("entries");
    }

    protected int getHeadRowIndex() {
        // Index, within the whole entries collection, of the first row the data entity state
        // records for the current page.
        return this.getVoucherEditModel().getDataEntity().getDataEntityState().getEntryStartRowIndex("entries");
    }

    /**
     * Matches flex entries whose value source is a bank account type ("bd_accountbanks" or
     * "am_accountbank"). autoSetAssistValue drops these when a row's currency differs from the
     * previous row's, and always drops them in its save fallback.
     */
    private static final Predicate<FlexValueEntry> REMOVE_BANK = (x) -> {
        String valueSource = x.getFlexItem().getFlexProperty().getValueSource();
        return "bd_accountbanks".equals(valueSource) || "am_accountbank".equals(valueSource);
    };

    protected void triggerPropertyChanged(boolean isTrigger) {
        // The stored value is the trigger flag itself. When nothing has been stored on this
        // thread, isTriggerPropertyChanged returns true.
        ThreadCache.put("voucher_edit_ignorePropertyChanged", isTrigger);
    }

    protected boolean isTriggerPropertyChanged() {
        return (Boolean)ThreadCache.get("voucher_edit_ignorePropertyChanged", () -> true);
    }

    protected void autoSetAssistValue(int rowIndex) {
        // The row's current assgrp values are the starting point. Entries that AssgrpDefValUtil
        // rejects for this org, book type and currency are removed.
        Map<String, Object> oldValueMap = this.valueGetter.getAssgrpValue(rowIndex);
        long currencyId = this.valueGetter.getCurrencyId(rowIndex);
        FlexValue flexValueBuf = new FlexValue(oldValueMap);
        flexValueBuf.remove(flexValueEntry -> AssgrpDefValUtil.removeIllegalFlexEntry(this.valueGetter.getOrgId(), this.valueGetter.getBookTypeId(), currencyId, flexValueEntry));
        boolean isAutoFillAssgrep = this.isCarry("assgrp");
        // With assgrp carry configured, every row except the first takes keys it lacks from the
        // row above. addIfAbsent lets the row's own values win: {A:1} over a previous {A:5,B:7}
        // becomes {A:1,B:7}.
        if (isAutoFillAssgrep && rowIndex != 0) {
            Map<String, Object> lastAssgrpValueMap = this.valueGetter.getAssgrpValue(rowIndex - 1);
            if (!lastAssgrpValueMap.isEmpty()) {
                lastAssgrpValueMap.forEach(flexValueBuf::addIfAbsent);
                long lastCurrencyId = this.valueGetter.getCurrencyId(rowIndex - 1);
                if (currencyId != lastCurrencyId) {
                    flexValueBuf.remove(REMOVE_BANK);
                }
            }
        }

        oldValueMap = flexValueBuf.getFlexToValues();
        // The merged map is passed as the existing values. A non-null pk is an assgrp id to write
        // back.
        Object pk = AssgrpDefValUtil.getAssgrpDefVal(this.valueGetter.getOrgId(), this.valueGetter.getBookTypeId(), this.valueGetter.getAccountTableId(), this.valueGetter.getSystemUserId(), this.valueGetter.getAccountId(rowIndex), currencyId, oldValueMap);
        if (pk != null) {
            this.voucherEditModel.setValue("assgrp", pk, rowIndex);
            // Both the model and the FlexEdit control are set, so the shown value matches the
            // model.
            FlexEdit flexEdit = (FlexEdit)this.getVchFormView().getControl("assgrp");
            flexEdit.setFlexModelValue(pk, rowIndex);
        } else {
            // The fallback re-reads the row and discards any carried-over values. Bank entries are
            // stripped, and the rest is saved as new flex data. A row with no values is left
            // untouched.
            oldValueMap = this.valueGetter.getAssgrpValue(rowIndex);
            if (!oldValueMap.isEmpty()) {
                FlexValue flexValue = new FlexValue(oldValueMap);
                flexValue.remove(REMOVE_BANK);
                oldValueMap = flexValue.getFlexToValues();
                long newId = FlexUtils.saveFlexData(oldValueMap);
                this.voucherEditModel.setValue("assgrp", newId, rowIndex);
                FlexEdit flexEdit = (FlexEdit)this.getVchFormView().getControl("assgrp");
                flexEdit.setFlexModelValue(newId, rowIndex);
            }
        }
    }

    protected boolean unmodifiable() {
        // Locked when the form is in VIEW status, the status is "C" or "D", the check status is
        // "c", or the voucher is posted. Any one of these is enough.
        String status = this.getValueGetter().getStatus();
        return this.getVchFormView().getFormShowParameter().getStatus() == OperationStatus.VIEW ||
                "C".equals(status) ||
                "D".equals(status) ||
                "c".equals(this.getValueGetter().getCheckStatus()) ||
                this.getValueGetter().isPost();
    }

    protected void setEntryAddAndDeleteIconVisible() {
        // Hides the per-row add and delete icons through control metadata when locked. The grid is
        // disabled only in the locked case and is never re-enabled here.
        Map<String, Object> operateIconMap = new HashMap<>(1);
        boolean unmodifiable = this.unmodifiable();
        operateIconMap.put("hasOperateIcon", !unmodifiable);
        this.getVchFormView().updateControlMetadata("entries", operateIconMap);
        if (unmodifiable) {
            this.getVchFormView().setEnable(false, new String[]{"entries"});
        }

    }

    protected boolean isCarry(String entryField) {
        // The carry setting is looked up per org, current user and entry field name.
        return VoucherCarryConfigServiceHelper.isCarry(this.getValueGetter().getOrgId(), RequestContext.get().getCurrUserId(), entryField);
    }

    protected <T> T getArgValue(ArgKey key) {
        // The cast is unchecked. The caller's T must match the stored value type, or a
        // ClassCastException appears where the value is used.
        return (T)VoucherArgConfigServiceHelper.getArgValue(this.getValueGetter().getOrgId(), ContextUtil.getUserId(), key);
    }

    protected void addRowIfEndOfEntry(int currentRowIndex) {
        // Appends a blank row when the given row is the last one or beyond it. With 5 rows, index
        // 4 gives 4+1>=5, so a sixth row is created.
        if (currentRowIndex + 1 >= this.getValueGetter().getEntryCount()) {
            this.getVoucherEditModel().createNewEntryRow("entries");
        }
    }

    protected boolean doVersionReplacementForCashFlowItem() {
        // Every voucher entry is fed to a combined replacer for "maincfassgrp" in the voucher's
        // org and period. finish returns the rows it changed.
        CashFlowItemBatchReplacer<DynamicEntryWrap> cashFlowItemBatchReplacer = BatchReplacerFactory.createCombinedBatchReplacer(this.valueGetter.getOrgId(), this.valueGetter.getPeriodId(), false, "maincfassgrp", this.valueGetter.getOrgId(), this.valueGetter.getBookTypeId());
        for (DynamicObject rowDyn : this.valueGetter.getVoucherEntries()) {
            cashFlowItemBatchReplacer.addReplace(new DynamicEntryWrap(rowDyn));
        }

        Set<DynamicEntryWrap> changedRows = cashFlowItemBatchReplacer.finish();
        List<DynamicObject> changedRowDyns = BDUtil.extractToList(changedRows, DynWrapper::getDyn);
        if (!changedRowDyns.isEmpty()) {
            // References are reloaded only for changed rows, and the first row's type is used for
            // all of them. The return value says whether any row changed.
            BusinessDataServiceHelper.loadRefence(changedRowDyns.toArray(new DynamicObject[0]), changedRowDyns.get(0).getDataEntityType());
            return true;
        } else {
            return false;
        }
    }

    protected boolean isCurrentRowIndex(int rowIndex) {
        // Compares against the grid's focus row, not the value getter's current row.
        return rowIndex == this.getVoucherEntryGrid().getEntryState().getFocusRow();
    }

    protected void updateEntriesViewAndRestoreIndex() {
        this.updateEntriesViewAndRestoreIndex(this.getValueGetter().getEntriesCurrentRowIndex());
    }

    protected void updateEntriesViewAndRestoreIndex(int index) {
        // Redraws the entries grid and then selects the given row again.
        this.vchFormView.updateView("entries");
        this.getVoucherEntryGrid().selectRows(index);
    }

    // 重写close去掉受检异常声明，便于在try-with-resources中使用
    public interface SafeAutoCloseable extends AutoCloseable {
        @Override
        void close();
    }
}
