/*
 * Drives a reciprocal write-off report form: it sets up the filter panel, the F7 pickers and the
 * hyperlinks on the result grid, and it post-processes each batch of report rows before they are
 * shown. The default start and end periods come from the earliest ended reciprocal initialisation
 * period and the book's current period. initPeriod computes them on new data and whenever org or
 * book type changes. Choosing a new end period refills the account filter. processRowData first
 * fills in account and voucher details for each row, then turns the status code into text and adds
 * the voucher numbers of the write-off counterparts found in the write-off log.
 */
package kd.fi.gl.report;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.JoinType;
import kd.bos.algo.Row;
import kd.bos.algo.util.Tuple2;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.ShowType;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;
import kd.bos.report.ReportShowParameter;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.fi.bd.service.balance.VoucherQueryUtils;
import kd.fi.gl.accsys.AccSysUtil;
import kd.fi.gl.accsys.AccountBookInfo;
import kd.fi.gl.business.GLServiceFactory;
import kd.fi.gl.constant.GLField;
import kd.fi.gl.interfaces.service.reciprocal.IReciprocalService;
import kd.fi.gl.reciprocal.ReciprocalUtils;
import kd.fi.gl.util.AccountUtils;
import kd.fi.gl.util.GLUtil;
import kd.fi.gl.util.VoucherUtil;

/**
 * @Description 往来核销
 */
public class ReciprocalAcctFormRpt extends AbstractReportFormPlugin {

    /**
     * Entity of assist basedata values, read by hg in getFilterInfo to rebuild an assist group as
     * flex filters.
     */
    private static final String GL_ASSIST_BD = "gl_assist_bd";
    /**
     * Entity of assist text values, read the same way as GL_ASSIST_BD so that text-type assist
     * items are also filtered.
     */
    private static final String GL_ASSIST_TXT = "gl_assist_txt";
    private static final String ORG = "org";
    protected static final String ID = "id";
    protected static final String ACCOUNTTABLE = "accounttable";
    protected static final String _ID = "_id";
    /**
     * Select template for voucher entries. The %s is replaced by the account's fullname or name
     * field, depending on the showfullname system parameter.
     */
    private static final String VCH_SELECT_FIELDS = "id, vouchertype.name vouchertype, billno voucherno, entries.id entryid, entries.account.masterid acctmasterid,entries.account.id accountid, entries.account.number accountnumber, %s accountname";
    /**
     * Fields read from gl_acccurrent for initialisation records, which have no voucher.
     * acctmasterid is the key joined against the end-initialisation status rows.
     */
    private static final String INIT_RECORD_SELECT_FIELDS = "id, account.masterid acctmasterid";
    /**
     * Select template for end-initialisation status rows. Its "account" alias holds the master id,
     * and %s is filled like VCH_SELECT_FIELDS.
     */
    private static final String INIT_STATUS_SELECT_FIELDS = "account.masterid account, account.id accountid, account.number accountnumber, %s accountname";
    /**
     * Service that returns end-initialisation status rows for a book, account table and period.
     * Both the account picker and setVoucherInfo read from it.
     */
    private final IReciprocalService reciprocalService = GLServiceFactory.getService(IReciprocalService.class);

    @Override
    public void initialize() {
        super.initialize();
        // Binds the voucher filter grid to gl_voucher so that the field keys set in
        // setVoucherFilterFields resolve against voucher fields.
        FilterGrid filterGrid = this.getControl("voucherfiltergridap");
        filterGrid.setEntityNumber("gl_voucher");
        setVoucherFilterFields(filterGrid);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addItemClickListeners(new String[]{"toolbarap"});

        BasedataEdit account = this.getControl("account");
        // The account picker lists only leaf accounts with accheck set whose master id has an
        // end-initialisation row for the chosen end period.
        account.addBeforeF7SelectListener(evt ->{
            ListShowParameter param = (ListShowParameter)evt.getFormShowParameter();
            IDataModel model = this.getModel();
            List<QFilter> qFilters = param.getListFilterParameter().getQFilters();
            Long orgId = (Long) model.getValue("org_id");
            Long bookTypeId = (Long) model.getValue("booktype_id");
            DynamicObject endPeriodDyn = (DynamicObject) model.getValue("endperiod");
            // The end period is a required argument of the query below, so when it is empty the
            // picker is cancelled with a tip instead of opening.
            if (endPeriodDyn == null){
                this.getView().showTipNotification(ResManager.loadKDString("结束期间不能为空。", "ReciprocalAutoWriteOffPlugin_14", "fi-gl-formplugin"));
                evt.setCancel(true);
                return;
            }
            Long accountTableId = (Long) this.getModel().getValue(GLField.id_(ACCOUNTTABLE));

            // The book is resolved from org and book type, and its own org and book type ids are
            // the ones passed to the service.
            AccountBookInfo accountBookInfo = AccSysUtil.getBookFromAccSys(orgId, bookTypeId);
            Set<Long> endInitAcctMasterIds = new HashSet<>(8);
            String selectFields = "account.masterid masterid";
            // try-with-resources closes the DataSet even if reading a row throws.
            try(DataSet endInitDataSet = reciprocalService.queryCurEndInitDataSet(this.getClass().getName(), accountBookInfo.getOrgId(), accountBookInfo.getBookTypeId(),
                    accountTableId, endPeriodDyn.getLong("id"), null, selectFields, null
            )) {
                for (Row row : endInitDataSet){
                    endInitAcctMasterIds.add(row.getLong("masterid"));
                }
            }
            qFilters.add(new QFilter("masterid","in",endInitAcctMasterIds));
            QFilter qf = new QFilter("isleaf", "=", true).and(new QFilter("accheck", "=", true));
            qFilters.add(qf);
        });

        BasedataEdit assgrp = this.getControl("fieldname");
        // The assist group picker offers only the assist items that have enaccheck set on the
        // check item entries of the selected accounts. For example, two accounts enabling items 7
        // and 8 limit the list to ids 7 and 8.
        assgrp.addBeforeF7SelectListener(evt ->{
            ListShowParameter param = (ListShowParameter)evt.getFormShowParameter();
            DynamicObjectCollection accts = (DynamicObjectCollection)this.getModel().getValue("account");
            List<Object> assgrpIds = new ArrayList<>();
            for(DynamicObject dyo : accts){
                DynamicObject acct = dyo.getDynamicObject("fbasedataid");
                DynamicObjectCollection entry = acct.getDynamicObjectCollection("checkitementry");
                for(DynamicObject item : entry){
                    boolean isAccheck = item.getBoolean("enaccheck");
                    if(isAccheck) {
                        DynamicObject asstactitem = item.getDynamicObject("asstactitem");
                        assgrpIds.add(asstactitem.getPkValue());
                    }
                }
            }
            // With no account selected, or no enabled item, no id filter is added and the picker
            // shows its full list.
            if(!assgrpIds.isEmpty()) {
                QFilter qf = new QFilter("id", "in", assgrpIds);
                param.getListFilterParameter().getQFilters().add(qf);
                param.getListFilterParameter().getQFilters();
            }
        });

        ReportList control = this.getControl("reportlistap");
        // Hyperlink handler for the result grid. The branch taken depends on which field was
        // clicked, and each branch reads the clicked row's data.
        control.addHyperClickListener(evt -> {
            int rowIndex = getModel().getEntryCurrentRowIndex("reportlistap");
            DynamicObject rowData = control.getReportModel().getRowData(rowIndex);
            String name = evt.getFieldName();
            DynamicObject acct = rowData.getDynamicObject("accountno");
            DynamicObject item = rowData.getDynamicObject("assgrp");
            ReportQueryParam queryParam = this.getQueryParam();
            if ("voucherno".equals(name)) {
                long vid = rowData.getLong("voucherid");
                // A voucher id of 0 marks a row with no voucher, such as an initialisation record
                // (see setVoucherInfo), so clicking it does nothing.
                if (vid != 0) {
                    DynamicObject org = (DynamicObject) getModel().getValue(ORG);
                    VoucherUtil.hyperVoucher(org.getLong("id"), vid, getView());
                }
            } else if ("accountno".equals(name)) {
                Long accId = acct.getLong("id");
                DynamicObject org = queryParam.getFilter().getDynamicObject(ORG);
                // The subledger jump needs the org from the report's query filter, so without one
                // the click is ignored.
                if (org == null) {
                    return;
                }
                long orgId = org.getLong("id");
                new NavToSubLedgerRpt.SLBuilder(queryParam, getView()).orgId(orgId).accountId(accId).build().apply();
            } else if ("assgrp".equals(name)) {
                Long acctMasterId = acct.getLong("masterid");
                Long assgrpId = item.getLong("id");
                FilterInfo filter = queryParam.getFilter();
                long orgId = Optional.ofNullable(filter.getDynamicObject(ORG)).map(x -> x.getLong("id"))
                        .orElse(0L);
                long accountTableID = Optional.ofNullable(filter.getDynamicObject(ACCOUNTTABLE)).map(x -> x.getLong("id"))
                        .orElse(0L);
                long periodId = Optional.ofNullable(filter.getDynamicObject("endperiod")).map(x -> x.getLong("id"))
                        .orElse(0L);
                // A missing org, account table or end period falls back to 0 through the
                // Optionals, and the link then does nothing.
                if (orgId == 0 || accountTableID == 0 || periodId == 0) {
                    return;
                }
                QFilter acctMf = new QFilter("masterid", "=", acctMasterId);
                Set<Long> curPeriodAcctIds = AccountUtils.getAccountIdSet(orgId, accountTableID, periodId, true, acctMf);
                if (curPeriodAcctIds.size()>0) {
                    // When several account ids match the master id, the first one the set's
                    // iterator returns is used.
                    Long acctId = curPeriodAcctIds.iterator().next();
                    new NavToAssRpt.Builder(queryParam, getView()).accountId(acctId).orgId(orgId)
                            .assgrpId(assgrpId).build().apply();
                }
            } else if ("writeoffvoucherno".equals(name)) {
                long acccurrentId = rowData.getLong("entryid");
                BigDecimal amountfor = rowData.getBigDecimal("amountfor");
                BigDecimal amountbalfor = rowData.getBigDecimal("amountbalfor");
                BigDecimal amount = rowData.getBigDecimal("amount");
                BigDecimal amountbal = rowData.getBigDecimal("amountbal");
                // If both the foreign and local amounts equal their balances, nothing has been
                // written off. For example, amountfor 100 with amountbalfor 100 and amount 700
                // with amountbal 700 returns at once.
                if (amountfor.compareTo(amountbalfor) == 0 && amount.compareTo(amountbal) == 0) {
                    return;
                }
                String selectField = "writeoffentry,buyerentry";
                long id = rowData.getLong("entryid");
                // A log row links two entries, and the clicked entry may be on either side, so
                // both columns are matched.
                QFilter entryFilter = new QFilter("writeoffentry", "=", id).or("buyerentry", "=", id);
                DataSet ds = QueryServiceHelper.queryDataSet("ReciprocalAccount_LinkVoucher",
                        "gl_reciprocal_log",
                        selectField,
                        new QFilter[]{entryFilter},
                        null);
                try (ds) {
                    Set<Long> acccurrentIds = new HashSet<>(1);
                    for (Row row : ds) {
                        long writeOffEntryId = row.getLong("writeoffentry");
                        long buyerEntryId = row.getLong("buyerentry");
                        // Only the opposite side is kept, skipping zero and the clicked entry. For
                        // example, log row writeoff=5, buyer=9 with clicked entry 5 adds only 9.
                        if (writeOffEntryId != 0 && writeOffEntryId != acccurrentId) {
                            acccurrentIds.add(writeOffEntryId);
                        }
                        if (buyerEntryId != 0 && buyerEntryId != acccurrentId) {
                            acccurrentIds.add(buyerEntryId);
                        }
                    }
                    if (CollectionUtils.isNotEmpty(acccurrentIds)) {
                        QFilter idF = new QFilter("id", "in", acccurrentIds);
                        DataSet recDs = QueryServiceHelper.queryDataSet("ReciprocalAccount_LinkVoucher",
                                "gl_acccurrent", "voucherid",
                                new QFilter[]{idF}, null);
                        try (recDs) {
                            Set<Long> voucherIds = new HashSet<>(1);
                            for (Row row : recDs) {
                                long voucherid = row.getLong("voucherid");
                                if (voucherid != 0) {
                                    voucherIds.add(voucherid);
                                }
                            }
                            // One counterpart voucher is opened directly. Several open the voucher
                            // list in a new tab, limited by link query to exactly those voucher
                            // ids.
                            if (CollectionUtils.isNotEmpty(voucherIds)) {
                                if (voucherIds.size() == 1) {
                                    DynamicObject org = (DynamicObject) getModel().getValue(ORG);
                                    VoucherUtil.hyperVoucher(org.getLong("id"), voucherIds.iterator().next(), getView());
                                } else {
                                    ListShowParameter showParameter = new ListShowParameter();
                                    showParameter.setBillFormId("gl_voucher");
                                    showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                                    showParameter.setShowFilter(false);
                                    showParameter.setShowQuickFilter(false);
                                    for (long linkVoucherId : voucherIds
                                    ) {
                                        showParameter.addLinkQueryPkId(linkVoucherId);
                                    }
                                    getView().showForm(showParameter);
                                }
                            }
                        }
                    }
                }
            }
        });

        BasedataEdit speriod = this.getControl("startperiod");
        // The start period picker is limited to ids at or above the earliest ended initialisation
        // period. The end period picker below applies the same rule.
        speriod.addBeforeF7SelectListener(evt -> {
            IDataModel model = this.getModel();
            DynamicObject org = (DynamicObject) model.getValue(ORG);
            DynamicObject booktype = (DynamicObject) model.getValue("booktype");
            long mpid = getMinInitPeriod(org, booktype);
            ListShowParameter param = (ListShowParameter) evt.getFormShowParameter();
            if (mpid != 0) {
                QFilter qf = new QFilter("id", ">=", mpid);//开始期间大于最小启用往来期间
                param.getListFilterParameter().getQFilters().add(qf);
            } else {//找不到
                // With no ended initialisation, the filter is replaced by one on negative ids
                // instead of the lower bound.
                QFilter qf = new QFilter("id", "<", 0);
                param.getListFilterParameter().getQFilters().add(qf);
            }
        });

        BasedataEdit eperiod = this.getControl("endperiod");
        eperiod.addBeforeF7SelectListener(evt -> {
            IDataModel model = this.getModel();
            DynamicObject org = (DynamicObject) model.getValue(ORG);
            DynamicObject booktype = (DynamicObject) model.getValue("booktype");
            long mpid = getMinInitPeriod(org, booktype);
            ListShowParameter param = (ListShowParameter) evt.getFormShowParameter();
            if (mpid != 0) {
                QFilter qf = new QFilter("id", ">=", mpid);
                param.getListFilterParameter().getQFilters().add(qf);
            } else {//找不到
                QFilter qf = new QFilter("id", "<", 0);
                param.getListFilterParameter().getQFilters().add(qf);
            }
        });
    }

    @Override
    public void beforeQuery(ReportQueryParam queryParam) {
        super.beforeQuery(queryParam);
        // Passes flexorgid to the report query as the field named by the flexorgidfield custom
        // parameter.
        queryParam.getCustomParam().put("flexorgidfield", "flexorgid");
    }

    /**
     * Edits and returns the FilterInfo taken from the current query param for the log report. It
     * sets the account that is valid at the end date, the record's account table and a raised end
     * period where needed, and for key "assgrp" it rebuilds the record's assist group as flex
     * filter items.
     */
    private FilterInfo getFilterInfo(String key, DynamicObject record) {
        FilterInfo curinfo = this.getQueryParam().getFilter();
        List<FilterItemInfo> flexfilters = new ArrayList<>();
        // The gl_acccurrent "account" column is read as an account master id, which is then
        // resolved to the account version valid at the end period's end date.
        long masterid = record.getLong("account");
        if (Objects.nonNull(curinfo.getDynamicObject("endperiod"))) {
            Date endDate = curinfo.getDynamicObject("endperiod").getDate("enddate");
            DynamicObject account = GLUtil.getAccIdByMasterId(record.getLong(ORG), masterid, endDate);
            curinfo.getFilterItem("account").setValue(account.getPkValue());
        }
        long acctTblId = record.getLong(ACCOUNTTABLE);
        curinfo.getFilterItem(ACCOUNTTABLE).setValue(acctTblId);
        DynamicObject bookVersion = BusinessDataServiceHelper.loadSingleFromCache("gl_book_version", new QFilter[]{
                new QFilter(ORG, QCP.equals, record.getLong(ORG)), new QFilter("booktype", QCP.equals,
                record.getLong("booktype")), new QFilter(ACCOUNTTABLE, QCP.equals, acctTblId)});
        if (bookVersion != null) {
            Long period = bookVersion.getLong("enableperiod.id");
            Long endPeriod = curinfo.getLong("endperiod");
            // The end period is raised to the book version's enable period when it is earlier. For
            // example, enable period 202 and end period 201 make the filter's end period 202.
            if (endPeriod.compareTo(period) < 0) {
                curinfo.getFilterItem("endperiod").setValue(period);
            }
        }
        // The only caller, itemClick, passes "assgrp", so the assist flex filters are always built
        // on that path.
        if ("assgrp".equals(key)) {
            Long assgrp = record.getLong("assgrp");
            DataSet assistBdSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + ".handle",
                    GL_ASSIST_BD,
                    "hg, asstype, assval",
                    new QFilter[]{new QFilter("hg", QCP.in, assgrp)}, null);
            try (assistBdSet) {
                for (Row row : assistBdSet) {
                    // Each assist value row becomes one "in" filter on its asstype with that
                    // single value. For example, rows (customer, 31) and (dept, 8) give two items.
                    flexfilters.add(new FilterItemInfo(row.getString("asstype"),
                            Collections.singleton(row.get("assval")), QCP.in));
                }
            }
            DataSet assistTxtSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + ".handle",
                    GL_ASSIST_TXT,
                    "hg, asstype, assval",
                    new QFilter[]{new QFilter("hg", QCP.in, assgrp)}, null);
            try (assistTxtSet) {
                for (Row row : assistTxtSet) {
                    flexfilters.add(new FilterItemInfo(row.getString("asstype"),
                            Collections.singleton(row.get("assval")), QCP.in));
                }
            }
        }
        // The flex filter items are replaced rather than added to. For a key other than "assgrp"
        // they are left empty.
        curinfo.setFlexFilterItems(flexfilters);
        return curinfo;
    }

    private void navToRecipLog(FilterInfo curinfo, long id) {
        ReportShowParameter report = new ReportShowParameter();
        report.setFormId("gl_rpt_reciprocal_log");
        report.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        ReportQueryParam queryParam = new ReportQueryParam();
        queryParam.setFilter(curinfo);
        report.setQueryParam(queryParam);
        // The gl_acccurrent entry id goes to the log report as the "acccurrent" custom parameter,
        // next to the filter.
        report.setCustomParam("acccurrent", id);

        this.getView().showForm(report);
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String key = evt.getItemKey();
        switch (key) {
            case "navlog":
                ReportList control = this.getControl("reportlistap");
                int[] selectRows = control.getEntryState().getSelectedRows();
                // Linking to the write-off log works on exactly one selected row. Zero or several
                // selected rows give a tip.
                if (selectRows.length != 1) {
                    this.getView().showTipNotification(ResManager.loadKDString("请选择一行联查核销日志。", "ReciprocalAcctFormRpt_0", "fi-gl-formplugin"));
                    return;
                }
                DynamicObject rowData = control.getReportModel().getRowData(selectRows[0]);
                Long entryId = rowData.getLong("entryid");
                DynamicObject record = QueryServiceHelper.queryOne("gl_acccurrent", "org,booktype,account,assgrp,accounttable",
                        new QFilter[]{new QFilter("id", "=", entryId)});
                // A row whose entryid matches no gl_acccurrent record gets a tip asking the user
                // to pick a detail row.
                if (record == null) {
                    this.getView().showTipNotification(ResManager.loadKDString("请选择明细行联查核销日志。", "ReciprocalAcctFormRpt_1", "fi-gl-formplugin"));
                    return;
                }
                FilterInfo curinfo = getFilterInfo("assgrp", record);
                this.navToRecipLog(curinfo, entryId);
                break;
            default:
                break;
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String key = e.getProperty().getName();
        // Only the first entry of the change set is examined.
        ChangeData data = e.getChangeSet()[0];
        switch (key) {
            case ORG :
            case "booktype" :
                // A cleared org or book type leaves the periods as they are. A new value
                // recomputes them through initPeriod.
                if(e.getChangeSet()[0].getNewValue()==null){
                    return ;
                }
                this.initPeriod();
                break ;
            case "endperiod" :
                DynamicObject oldValue = (DynamicObject) data.getOldValue();
                DynamicObject periodDyn = (DynamicObject) data.getNewValue();
                // Clearing the end period, or re-selecting the same id, does not refill the
                // account filter.
                if (periodDyn == null || (oldValue != null && oldValue.getLong("id") == periodDyn.getLong("id"))) {
                    return;
                }
                Long orgId = (Long) this.getModel().getValue("org_id");
                Long bookTypeId = (Long) this.getModel().getValue("booktype_id");
                Long periodId = (Long) periodDyn.getPkValue();
                Long accountTableId = (Long) this.getModel().getValue(GLField.id_(ACCOUNTTABLE));
                // Refills the account field for the single current org, using the account table,
                // book type and new end period.
                ReciprocalUtils.setAccount(this.getModel(), Collections.singleton(orgId), accountTableId, bookTypeId, periodId);
                break;
            default:
                break;
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // New data gets its currency items first, then default periods based on the default org
        // and book type.
        this.initCurrency();
        this.initPeriod();
    }


    @Override
    public void processRowData(String gridPK, DynamicObjectCollection rowData, ReportQueryParam queryParam) {
        super.processRowData(gridPK, rowData, queryParam);
        // Both helpers change rowData in place. setVoucherInfo fills account and voucher details,
        // and setWriteOffVoucherno rewrites status and adds the counterpart voucher numbers.
        setVoucherInfo(rowData, queryParam);
        setWriteOffVoucherno(rowData);
    }

    /**
     * 获取核销凭证号并直接关联到核销状态
     */
    private void setWriteOffVoucherno(DynamicObjectCollection rowData) {
        // Maps a gl_acccurrent record id to the number of its voucher. It is filled only for
        // records whose voucher was found.
        Map<Long, String> reciIdVchNoMap = new HashMap<>();
        // Starts with the entry ids on this page. Counterpart ids found in the log are added later
        // so that their vouchers are looked up too.
        Set<Long> acccurrentIds = new HashSet<>(16);
        for (DynamicObject row : rowData) {
            Long acccurrentId = row.getLong("entryid");
            acccurrentIds.add(acccurrentId);
        }
        // An empty page needs no queries.
        if (acccurrentIds.isEmpty()){
            return ;
        }

        String logSelectFields = "id entryid,buyerentry buyerentryid,writeoffentry writeoffentry";
        // Reads every log row in which an entry on this page is either the buyer side or the
        // write-off side.
        QFilter[] logFilters = {new QFilter("buyerentry", QCP.in, acccurrentIds).or(new QFilter("writeoffentry", QCP.in, acccurrentIds))};
        DataSet logDataSet = QueryServiceHelper.queryDataSet("gl_reciprocal_querylog", "gl_reciprocal_log", logSelectFields, logFilters, null);
        Map<Long, List<Long>> writeOffMap = new HashMap<>(16);
        for (Row row : logDataSet) {
            Long buyerEntryId = row.getLong("buyerentryid");
            Long writeOffEntryId = row.getLong("writeoffentry");
            // Each log row is recorded in both directions, so each side lists the other. For
            // example, buyer 11 and write-off 21 give 11→[21] and 21→[11].
            writeOffMap.computeIfAbsent(buyerEntryId, v -> new ArrayList<>(16)).add(writeOffEntryId);
            writeOffMap.computeIfAbsent(writeOffEntryId, v -> new ArrayList<>(16)).add(buyerEntryId);
            acccurrentIds.add(buyerEntryId);
            acccurrentIds.add(writeOffEntryId);
        }
        logDataSet.close();
        // 查询往来记录的凭证ID
        String byAndWroffentryField = "voucherid byAndWroffentryVoucherid,id";
        QFilter byAndWroffentryFilter = new QFilter("id", QCP.in, acccurrentIds);
        DataSet byAndWroffentryDataSet = QueryServiceHelper.queryDataSet("gl_reciprocal_queryrecord", "gl_acccurrent", byAndWroffentryField, new QFilter[]{byAndWroffentryFilter}, null);
        List<Long> byAndWroffVoucherIds = new ArrayList<>();
        // Iterates a copy, so byAndWroffentryDataSet itself is still available for the join below.
        for (Row row : byAndWroffentryDataSet.copy()) {
            Long voucherid = row.getLong("byAndWroffentryVoucherid");
            // Records with voucher id 0 are left out of the voucher lookup.
            if (voucherid != 0){
                byAndWroffVoucherIds.add(voucherid);
            }
        }
        //未参与核销的分录是没有核销单ID的，需先过滤为0的再查询核销凭证号
        QFilter byAndWroffVoucherQFilter = new QFilter("id", QCP.in, byAndWroffVoucherIds);
        String byAndWroffVoucherField = "id vchid,billno voucherno";
        DataSet byAndWroffVoucherDt = VoucherQueryUtils.queryDataSet(byAndWroffVoucherField, new QFilter[]{byAndWroffVoucherQFilter}, null, -1);
        // 关联查询，拼接成id:核销凭证
        DataSet byAndWroffVoucherJoinDt = byAndWroffentryDataSet
                .join(byAndWroffVoucherDt, JoinType.INNER)
                .on("byAndWroffentryVoucherid", "vchid")
                .select(new String[]{"id", "voucherno"})
                .finish();
        // The inner join drops records whose voucher was not found, so those ids never get a
        // number in reciIdVchNoMap.
        for (Row row : byAndWroffVoucherJoinDt) {
            reciIdVchNoMap.put(row.getLong("id"), row.getString("voucherno"));
        }
        byAndWroffVoucherJoinDt.close();
        byAndWroffVoucherDt.close();
        byAndWroffentryDataSet.close();

        String unWriteoffStr = ResManager.loadKDString("未核销", "ReciprocalAcctFormRpt_3", "fi-gl-formplugin");
        String partWriteoffStr = ResManager.loadKDString("未完全核销", "ReciprocalAcctFormRpt_4", "fi-gl-formplugin");
        String hadWriteoffStr = ResManager.loadKDString("已核销", "ReciprocalAcctFormRpt_5", "fi-gl-formplugin");
        // Status codes become text: "0" not written off, "1" partly written off, "2" written off.
        // Any other value, or null, becomes an empty string.
        for (DynamicObject row : rowData) {
            String status = row.getString("status");
            String statusText = "";
            if ("0".equals(status)) {
                statusText = unWriteoffStr;
            } else if ("1".equals(status)) {
                statusText = partWriteoffStr;
            } else if ("2".equals(status)) {
                statusText = hadWriteoffStr;
            }
            row.set("status", statusText);

            Long accuId = row.getLong("entryid");
            List<Long> writeOffAccuIds = writeOffMap.get(accuId);
            // A row with no log entry keeps whatever writeoffvoucherno it already had.
            if (writeOffAccuIds == null) {
                continue;
            }
            String voucherNo = "";
            // Numbers are joined with commas, and the first one gets no leading comma. For
            // example, counterparts 11 and 12 with numbers V001 and V002 give "V001,V002". A
            // counterpart without a voucher, such as an initialisation record, has no number.
            for (Long writeOffAccuId : writeOffAccuIds) {
                if (reciIdVchNoMap.get(writeOffAccuId) == null) {
                    continue;
                }
                voucherNo = StringUtils.isNotEmpty(voucherNo) ? voucherNo + "," + reciIdVchNoMap.get(writeOffAccuId) : reciIdVchNoMap.get(writeOffAccuId);
            }
            row.set("writeoffvoucherno", voucherNo);
        }
    }

    /**
     * Fills account, account name, voucher type and voucher number for each row. Rows with a
     * voucher entry take them from a voucher query. Initialisation records take their account from
     * the end-period end-initialisation status row with the same account master id.
     */
    private void setVoucherInfo(DynamicObjectCollection rowData, ReportQueryParam queryParam) {
        FilterInfo filterInfo = queryParam.getFilter();
        // Assumes the query filter carries org, book type, end period and account table, because
        // getPkValue is called on each of them.
        Long orgId = (Long) filterInfo.getDynamicObject(ORG).getPkValue();
        Long bookTypeId = (Long) filterInfo.getDynamicObject("booktype").getPkValue();
        Long endPeriodId = (Long) filterInfo.getDynamicObject("endperiod").getPkValue();
        Long accountTableId = (Long) filterInfo.getDynamicObject(ACCOUNTTABLE).getPkValue();

        Set<Long> voucherIds = new HashSet<>(64), voucherEntryIds = new HashSet<>(64), acctMIds = new HashSet<>(8), initRecordIds = new HashSet<>(8);
        for (DynamicObject row : rowData) {
            long voucherId = row.getLong("voucherid");
            voucherIds.add(voucherId);
            voucherEntryIds.add(row.getLong("voucherentry"));
            acctMIds.add(row.getLong("accountno.masterid"));
            // A row with voucher id 0 but a nonzero entry id is treated as an initialisation
            // record.
            if (voucherId == 0 && row.getLong("entryid") != 0) {
                initRecordIds.add(row.getLong("entryid"));
            }
        }
        // Every row adds its voucher entry id, which is 0 when the row has none, so this returns
        // only for an empty page.
        if(voucherEntryIds.isEmpty()){
            return;
        }
        // The showfullname system parameter of the org decides whether account names come from
        // fullname or name in both queries below.
        boolean showfullname = (Boolean) GLUtil.getSystemParam("showfullname", orgId);

        // Shared by both passes, so rows with the same account id get the same DynamicObject.
        Map<Long, DynamicObject> accountDynMap = new HashMap<>(8);

        // 构建初始化记录与账户数据映射关系
        QFilter initRecordFilter = new QFilter(ID, QCP.in, initRecordIds);
        DataSet initRecordDataSet = QueryServiceHelper.queryDataSet("gl_reciprocal_queryrecord", "gl_acccurrent",
                INIT_RECORD_SELECT_FIELDS, new QFilter[]{initRecordFilter}, null);
        List<String> initRecordCols = GLUtil.getDataSetCols(initRecordDataSet);
        String initStatusSelectField = String.format(INIT_STATUS_SELECT_FIELDS, showfullname ? "account.fullname" : "account.name");
        DataSet endInitStatusDs = reciprocalService.queryCurEndInitDataSet(this.getClass().getName(), orgId, bookTypeId, accountTableId, endPeriodId, acctMIds, initStatusSelectField, null);
        List<String> endInitStatusCols = GLUtil.getDataSetCols(endInitStatusDs);
        // The left join keeps every initialisation record and adds the status row whose "account"
        // master id equals its acctmasterid.
        DataSet resultDt = initRecordDataSet.leftJoin(endInitStatusDs)
                .on("acctmasterid", "account")
                .select(initRecordCols.toArray(new String[0]), endInitStatusCols.toArray(new String[0]))
                .finish();
        Map<Long, Tuple2<DynamicObject, String>> recordAndAccountMap = new HashMap<>(8);
        DynamicObject acctDynamicObject;
        for (Row row : resultDt) {
            Long accountId = row.getLong("accountid");
            // One DynamicObject is created per account id. Later rows overwrite it with the same
            // id, number and master id.
            acctDynamicObject = accountDynMap.computeIfAbsent(accountId, k -> BusinessDataServiceHelper.newDynamicObject("bd_accountview"));
            acctDynamicObject.set("id", accountId);
            acctDynamicObject.set("number", row.getString("accountnumber"));
            acctDynamicObject.set("masterid", row.getString("acctmasterid"));
            // Keyed by gl_acccurrent record id, which is what initialisation rows carry in
            // entryid.
            recordAndAccountMap.put(row.getLong("id"), new Tuple2<>(accountDynMap.get(accountId), row.getString("accountname")));
        }
        resultDt.close();
        endInitStatusDs.close();
        initRecordDataSet.close();


        // 查询凭证数据
        QFilter vchEntryFilter = new QFilter("entries.id", QCP.in, voucherEntryIds);
        QFilter vchIdsFilter = new QFilter(ID, QCP.in, voucherIds);
        String vchSelectField = String.format(VCH_SELECT_FIELDS, showfullname ? "entries.account.fullname" : "entries.account.name");
        // Both the voucher id and the entry id filters apply, so only the entries of the page's
        // vouchers that are on the page are read.
        DynamicObjectCollection vchDyn = QueryServiceHelper.query("ReciprocalAcctFormRpt_setVoucherInfo_queryVocher", "gl_voucher",
                vchSelectField, new QFilter[]{vchIdsFilter, vchEntryFilter}, null);

        // 构建凭证数据映射关系
        Map<Long, Tuple2<String, String>> vchEntryMap = new HashMap<>(vchDyn.size());
        Map<Long, Tuple2<DynamicObject, String>> acctMap = new HashMap<>(vchDyn.size());
        for (DynamicObject vchRow : vchDyn) {
            Long accountId = vchRow.getLong("accountid");
            acctDynamicObject = accountDynMap.computeIfAbsent(accountId, k -> BusinessDataServiceHelper.newDynamicObject("bd_accountview"));
            acctDynamicObject.set("id", accountId);
            acctDynamicObject.set("number", vchRow.getString("accountnumber"));
            acctDynamicObject.set("masterid", vchRow.getString("acctmasterid"));
            // Keyed by voucher entry id, which matches each row's voucherentry.
            vchEntryMap.put(vchRow.getLong("entryid"), new Tuple2<>(vchRow.getString("vouchertype"), vchRow.getString("voucherno")));
            acctMap.put(vchRow.getLong("entryid"), new Tuple2<>(accountDynMap.get(accountId), vchRow.getString("accountname")));
        }

        // 赋值到单据体
        DynamicObject row;
        for (int i = 0, len = rowData.size(); i < len; i++) {
            row = rowData.get(i);
            Long vchEntryId = row.getLong("voucherentry");
            // Rows without a voucher entry take only the account from the initialisation map.
            // Their voucher type and number are left as they are.
            if (vchEntryId==0){
                Long entryId = row.getLong("entryid");
                Tuple2<DynamicObject, String> accountTuple = recordAndAccountMap.get(entryId);
                if (accountTuple != null) {
                    row.set("accountno", accountTuple.t1);
                    row.set("accountname", accountTuple.t2);
                }
                continue;
            }
            Tuple2<DynamicObject, String> accountTuple = acctMap.get(vchEntryId);
            if (accountTuple != null) {
                row.set("accountno", accountTuple.t1);
                row.set("accountname", accountTuple.t2);
            }
            Tuple2<String, String> vchEntryTuple = vchEntryMap.get(vchEntryId);
            if (vchEntryTuple != null) {
                row.set("vouchertype", vchEntryTuple.t1);
                row.set("voucherno", vchEntryTuple.t2);
            }
        }
    }

    private void initCurrency() {
        ComboEdit currency = this.getControl("currency");
        // Fills the currency combo from ReportUtils with the flags false and true.
        currency.setComboItems(ReportUtils.getCurrencyItems(false, true));
    }

    /**
     * Sets both periods to the current period if an ended initialisation period exists and is not
     * later. Otherwise it uses the initialisation period, or clears them. For example, init 100
     * and current 105 give 105 for both, and current 0 gives 100 for both.
     */
    private void initPeriod() {
        IDataModel model = this.getModel();
        DynamicObject org = (DynamicObject) model.getValue(ORG);
        DynamicObject booktype = (DynamicObject) model.getValue("booktype");
        if (org == null || booktype == null) {
            model.setValue("startperiod", null);
            model.setValue("endperiod", null);
            return;
        }
        long minitPid = getMinInitPeriod(org, booktype);
        long cpid = getCurPerod(Long.parseLong(org.getPkValue().toString()), Long.parseLong(booktype.getPkValue().toString()));
        // Period ids are compared as numbers.
        if (cpid != 0 && minitPid != 0 && (minitPid <= cpid)) {//当前期间不为空，最小初始化期间不为空，初始化期间小于等于当前期间
            model.setValue("startperiod", cpid);
            model.setValue("endperiod", cpid);
            // The page cache key combines the org and book type primary keys with "+init".
            this.getPageCache().put(String.format("%s+%s+init", org.getPkValue(), booktype.getPkValue()),
                    String.valueOf(cpid));
        } else if (minitPid != 0) {//当前期间为空或早于初始化期间，初始化期间不为空
            model.setValue("startperiod", minitPid);
            model.setValue("endperiod", minitPid);
            this.getPageCache().put(String.format("%s+%s+init", org.getPkValue(), booktype.getPkValue()),
                    String.valueOf(cpid));
        } else {
            model.setValue("startperiod", null);
            model.setValue("endperiod", null);
        }
    }

    /**
     * Reads curperiod from gl_accountbook for the org and book type. If several rows match, the
     * last one read wins, and no row gives 0.
     */
    private long getCurPerod(long orgId, long booktypeId) {
        QFilter qorg = new QFilter(ORG, QCP.equals, orgId);
        QFilter qbooktype = new QFilter("bookstype", QCP.equals, booktypeId);
        long cpid = 0;
        DataSet dt = QueryServiceHelper.queryDataSet(this.getClass().getName(), "gl_accountbook", "curperiod",
                new QFilter[]{qorg, qbooktype}, null);
        try (dt) {
            while (dt.hasNext()) {
                cpid = dt.next().getLong("curperiod");
            }
        }
        return cpid;
    }

    /**
     * Returns the smallest fendinitperiod among the org's and book type's initialisation states
     * whose fisendinit is '1', or 0 when either input is null or no state matches.
     */
    private long getMinInitPeriod(DynamicObject org, DynamicObject booktype) {
        if (org == null || booktype == null) {
            return 0;
        }
        // The primary keys are formatted straight into the SQL text, and the query runs on the gl
        // route.
        String sql = String.format("select min(fendinitperiod) mpid from t_gl_reci_init_state where forgid = %s and fbooktypeid = %s and fisendinit='1'",
                org.getPkValue(), booktype.getPkValue());
        DataSet initState = DB.queryDataSet("fi.gl.ReciprocalAcctQueryRpt.initstate", DBRoute.of("gl"), sql);
        try (initState) {
            if (initState.hasNext()) {
                Row row = initState.next();
                // MIN over no matching rows yields one row with a null mpid, which is mapped to 0
                // here.
                if (row.get("mpid") == null) {
                    return 0;
                }
                return row.getLong("mpid");
            }
        }
        return 0;
    }


    private void setVoucherFilterFields(FilterGrid filterGrid) {
        // Capacity 19 matches the 19 voucher fields listed. The list is the full set of fields the
        // filter grid offers.
        List<String> filterFileds = new ArrayList<>(19);
        filterFileds.add("billno");
        filterFileds.add("edescription");
        filterFileds.add("vouchertype.number");
        filterFileds.add("bizdate");
        filterFileds.add("bookeddate");
        filterFileds.add("description");
        filterFileds.add("billstatus");
        filterFileds.add("ispost");
        filterFileds.add("creator.number");
        filterFileds.add("auditor.number");
        filterFileds.add("cashier.number");
        filterFileds.add("poster.number");
        filterFileds.add("debitori");
        filterFileds.add("creditori");
        filterFileds.add("debitlocal");
        filterFileds.add("creditlocal");
        filterFileds.add("debitrpt");
        filterFileds.add("creditrpt");
        filterFileds.add("businessnum");
        filterGrid.setFilterFieldKeys(filterFileds);
    }

}
