/*
 * Derives the rate type and local exchange rate of voucher entry rows, then passes each result to
 * the statically registered IVoucherEditExRateService instances. The rate-type paths first check
 * whether indirect rate conversion is enabled (looked up once per manager) and do nothing when it
 * is off. They then pick the rate control date (business date or booked date, per the voucher edit
 * arguments), write "ratetype" for each affected row and let every registered service update its
 * own fields from the same argument. refreshRate instead writes "localrate" for every entry, runs
 * each service's updateExRate, then replays the row click on the previously current row.
 */
package kd.fi.gl.formplugin.voucher;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.EntryInfo;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.form.control.events.RowClickEvent;
import kd.fi.bd.rate.RateServiceHelper;
import kd.fi.bd.rate.RateType;
import kd.fi.gl.formplugin.voucher.args.EntryExRateArg;
import kd.fi.gl.formplugin.voucher.args.EntryGridBindDataExRateArg;
import kd.fi.gl.formplugin.voucher.service.IVoucherEditExRateService;
import kd.fi.gl.util.GLUtil;

/**
 * 凭证编辑界面汇率管理类，汇率业务规则按需时机的组合管理<br>
 */
public class VoucherEditRateManager {
    

    /**
     * 缓存是否启用间接汇率换算
     */
    private Boolean enableIndirect;
    
    protected VoucherEditRateManager() {
    }
    
    /**
     * Returns true when indirect conversion is switched off; the flag is fetched from
     * RateServiceHelper on first use and cached in enableIndirect, so a later settings change is
     * only seen by a new manager instance.
     */
    protected boolean isDisableInderictRate() {
        if (enableIndirect == null) {
            enableIndirect = RateServiceHelper.isEnableIndirectRateConversion();
        }
        return Boolean.FALSE.equals(enableIndirect);
    }

    /**
     * 按汇率控制日期重新拉取汇率类型/汇率值
     *
     * @param voucherEditView 凭证编辑界面
     */
    protected void updateEntryRateType(VoucherEditView voucherEditView) {
        if (isDisableInderictRate()) {
            return;
        }

        Date currentExRateDate = getRateCtrlDate(voucherEditView);
        updateEntryRateType(voucherEditView, currentExRateDate);
    }
    
    /**
     * 按传入的汇率日期，重算汇率类型，并同步器服务实现对外币类型/汇率值的赋值。
     * 
     * @param voucherEditView 凭证编辑界面
     * @param rateDate 汇率日期
     */
    protected void updateEntryRateType(VoucherEditView voucherEditView, Date rateDate) {
        if (isDisableInderictRate()) {
            return;
        }
        EntryInfo entryPageInfo = voucherEditView.getEntryPageInfo();
        int startIndex = entryPageInfo.getStartRowIndex();
        // Only rows of the page currently shown are recalculated: for a page starting at row 20
        // holding 10 rows, rows 20 to 29 are visited.
        int endIndex = startIndex + voucherEditView.getEntryCurrentPageSize();
        for (int row = startIndex; row < endIndex; row++) {
            setRateType(row, voucherEditView, rateDate);
        }
    }

    /**
     * 批量重算汇率类型：只计算参与币别计算的影响场景
     * 
     * <pre>
     * 重算汇率类型，并同步器服务实现对外币类型/汇率值的赋值
     * 重算汇率类型，不可缺失分录模型赋值
     * 不赋值本币汇率
     * </pre>
     *
     * @param voucherEditView 凭证编辑界面
     * @param rowDataEntities 分录行数据
     */
    protected void updateEntryRateType(VoucherEditView voucherEditView, List<RowDataEntity> rowDataEntities) {
        if (isDisableInderictRate() || rowDataEntities.isEmpty()) {
            return;
        }

        Date currentExRateDate = getRateCtrlDate(voucherEditView);
        // The ratetype property and its ordinal are read from the first row's entity type and
        // reused for every row, so all rows in the list must share that type; the empty-list check
        // above keeps get(0) from failing.
        IDataEntityProperty rateTypeProp = rowDataEntities.get(0).getDataEntity().getDataEntityType().getProperties()
                .get("ratetype");
        int rateTypePropIdx = rateTypeProp.getOrdinal();

        // One argument object is reused for all rows: entry and currency are overwritten before
        // the services run for each row, so a service must not keep it between calls.
        EntryGridBindDataExRateArg exRateArg = new EntryGridBindDataExRateArg();
        exRateArg.setView(voucherEditView);
        exRateArg.setExRateDate(currentExRateDate);
        for (RowDataEntity entryRowDataEntity : rowDataEntities) {
            DynamicObject entry = entryRowDataEntity.getDataEntity();
            long currencyId = entry.getLong("currency_id");
            exRateArg.setEntry(entry);
            exRateArg.setCurrencyId(currencyId);

            // Written straight into the data entity rather than through the view model, and the
            // bizChanged flag for ratetype is then cleared so this computed value is not recorded
            // as a business change.
            rateTypeProp.setValue(entry, getRateType(entry, voucherEditView, currentExRateDate));
            entry.getDataEntityState().setBizChanged(rateTypePropIdx, false);

            for (IVoucherEditExRateService exRateService : SERVICES) {
                exRateService.updateExRateType(exRateArg);
            }
        }
    }

    private String getRateType(DynamicObject entry, VoucherEditView voucherEditView, Date currentExRateDate) {
        long baseCurrencyId = voucherEditView.getValueGetter().getLocalCurrencyID();
        long currencyId = entry.getLong("currency_id");
        return getRateType(currencyId, baseCurrencyId, currentExRateDate);
    }

    /**
     * 按需赋值汇率类型
     * 
     * <pre>
     * 重算汇率类型，并同步器服务实现对外币类型/汇率值的赋值
     * </pre>
     */
    protected void setRateType(int row, VoucherEditView voucherEditView) {
        if (isDisableInderictRate()) {
            return;
        }

        Date currentExRateDate = getRateCtrlDate(voucherEditView);
        setRateType(row, voucherEditView, currentExRateDate);
    }

    /**
     * 按传入的汇率日期按需赋值汇率类型
     * 
     * <pre>
     * 重算汇率类型，并同步器服务实现对外币类型/汇率值的赋值
     * </pre>
     */
    protected void setRateType(int row, VoucherEditView voucherEditView, Date rateDate) {
        if (isDisableInderictRate()) {
            return;
        }

        // The rate type is set through the view model before the services run, so a service
        // reading the row through the view already sees the new value.
        voucherEditView.getVoucherEditModel().setValue("ratetype", getRateType(row, voucherEditView, rateDate), row);
        
        EntryExRateArg exRateArg = new EntryExRateArg(voucherEditView, row, rateDate);
        for (IVoucherEditExRateService exRateService : SERVICES) {
            exRateService.updateExRateType(exRateArg);
        }
    }

    protected String getRateType(int row, VoucherEditView voucherEditView, Date currentExRateDate) {
        long currencyId = voucherEditView.getValueGetter().getCurrencyId(row);
        long baseCurrencyId = voucherEditView.getValueGetter().getLocalCurrencyID();

        return getRateType(currencyId, baseCurrencyId, currentExRateDate);
    }
    
    /**
     * Currency 0 gives null (no rate type); a missing local currency or date gives the direct-rate
     * string without a lookup, e.g. currency 7 with local currency 0 yields DIRECT_RATE; only when
     * all three are present is RateServiceHelper asked.
     */
    private String getRateType(long currencyId,long baseCurrencyId, Date currentExRateDate) {
        if (currencyId == 0) {
            return null;
        } else if (baseCurrencyId == 0 || currentExRateDate == null) {
            return RateType.DIRECT_RATE.getStrValue();
        }
        RateType rateType = RateServiceHelper.getRateType(currencyId, baseCurrencyId, currentExRateDate);

        return rateType.getStrValue();
    }


    /**
     * 获取汇率控制日期
     *
     * @param voucherEditView 凭证编辑界面
     * @return 汇率控制日期：业务日期-business date/入账日期-book date
     */
    protected Date getRateCtrlDate(VoucherEditView voucherEditView) {
        Date currentExRateDate;
        // Either date may be null on a new voucher, in which case getRateType falls back to the
        // direct rate.
        if (VoucherEditArgHelper.isBizDateCtrlRate(voucherEditView.getVoucherEditModel())) {
            currentExRateDate = voucherEditView.getValueGetter().getBizDate();
        } else {
            currentExRateDate = voucherEditView.getValueGetter().getBookDate();
        }
        return currentExRateDate;
    }

    protected void refreshRate(VoucherEditView voucherEditView, VoucherEdit voucherEdit) {
        VoucherEditValueGetter valueGetter = voucherEditView.getValueGetter();
        // Captured before the loop and restored after it, so the replayed row click targets the
        // row the user had selected before the recalculation.
        int currentRow = voucherEditView.getVoucherEditModel().getEntryCurrentRowIndex("entries");
        
        int entryCount = valueGetter.getEntryCount();
        EntryExRateArg exRateArg = new EntryExRateArg();
        exRateArg.setView(voucherEditView);
        exRateArg.setExRateDate(getRateCtrlDate(voucherEditView));
        
        // Unlike the rate-type paths, this loop covers every entry, not only the current page, and
        // does not consult the indirect-conversion flag.
        for (int row = 0; row < entryCount; row++) {
            exRateArg.setRowIndex(row);
            // 只赋值本币汇率，计算逻辑由服务提供实现做赋值
            voucherEditView.getVoucherEditModel().setValue("localrate", fetchRowRate(voucherEditView, row), row);
        
            for (IVoucherEditExRateService exRateService : SERVICES) {
                exRateService.updateExRate(exRateArg);
            }
        }
        
        voucherEditView.getVoucherEditModel().setEntryCurrentRowIndex("entries", currentRow);

        // 清除分录行点击缓存标记，重新触发当前行点击
        voucherEditView.getPageCache().remove("entryRowClick");
        voucherEdit.entryRowClick(new RowClickEvent(voucherEdit.getControl("entries"), currentRow));
    }

    /**
     * The rate comes from GLUtil.getExchangeRate using the voucher's exchange rate table id, the
     * row currency, the local currency and the rate control date, which is re-read on each call.
     */
    protected BigDecimal fetchRowRate(VoucherEditView voucherEditView, int row) {
        // 汇率表.
        VoucherEditValueGetter valueGetter = voucherEditView.getValueGetter();
        DynamicObject exrate = valueGetter.getExRateTable();
        long expid = exrate.getLong("id");
        long currencyid = valueGetter.getCurrencyId(row);
        Long localid = valueGetter.getLocalCurrencyID();
        // 汇率控制日期.
        Date date = getRateCtrlDate(voucherEditView);
        return GLUtil.getExchangeRate(expid, currencyid, localid, date);
    }
    
    /**
     * 日期变更时是否需要同步更新汇率
     * 
     * @param voucherEditView 凭证编辑界面
     * @param dateName 变更的日期字段标识
     * @return 需要同步更新汇率时返回真
     */
    protected boolean isSyncUpdateWhenDateChanged(VoucherEditView voucherEditView, String dateName) {
        // 未启用更新汇率时不同步更新
        if (!VoucherEditArgHelper.enableUpdateRate(voucherEditView.getVoucherEditModel().getDataEntity())) {
            return false;
        }

        // 按业务日期控制汇率时，修改入账日期不同步更新
        if (VoucherEditArgHelper.isBizDateCtrlRate(voucherEditView.getVoucherEditModel())
                && dateName.equals("bookeddate")) {
            return false;
        }
        // 按入账日期控制汇率时，修改业务日期不同步更新
        if (!VoucherEditArgHelper.isBizDateCtrlRate(voucherEditView.getVoucherEditModel())
                && dateName.equals("bizdate")) {
            return false;
        }

        // 是否存在外币分录
        long localCurrencyId = voucherEditView.getValueGetter().getLocalCurrencyID();
        // An entry counts as foreign when its currency is set and differs from the local one; e.g.
        // with local currency 1 and rows of currency 0 and 1 none qualifies, and the decision
        // passes to the services.
        DynamicObjectCollection entries = voucherEditView.getValueGetter().getVoucherEntries();
        boolean existsForeignCurrencyEntry = entries.stream().anyMatch(row -> {
            long currencyId = row.getLong("currency.id");
            return currencyId != 0 && currencyId != localCurrencyId;
        });
        if (existsForeignCurrencyEntry) {
            return true;
        }

        // Registered services get the last word, so one of them can require a sync for entries the
        // plain currency check treats as local.
        return SERVICES.stream().anyMatch(x -> x.isExistsForeignCurrencyEntry(voucherEditView, entries));
    }

    /**
     * Shared by all manager instances; every rate-type or rate update calls these services in
     * registration order.
     */
    private static final List<IVoucherEditExRateService> SERVICES = new ArrayList<>(2);

    /**
     * Only additions are synchronized, so services should be registered before rows are processed.
     */
    public static synchronized void register(IVoucherEditExRateService service) {
        SERVICES.add(service);
    }
}
