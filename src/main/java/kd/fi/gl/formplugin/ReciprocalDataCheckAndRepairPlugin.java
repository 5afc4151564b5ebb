/*
 * Drives a report form for checking and repairing internal-transaction data: a filter panel of
 * organization, book type, account table, period type and start/end period, plus toolbar buttons
 * that repair either the selected rows or everything matching the current query. On a new form the
 * organization is defaulted, then each choice cascades down: the organization selects its book
 * types, the first book type selects its books, and the books choose the account table, the period
 * type and the period pickers' lower bound. The organization set chosen in setEntityBookType is
 * serialized into the page cache and read back by setBook, so that cache entry must be written
 * before setBook runs. Both repair paths pick a repair service from the check type, write an
 * operation log, run the repair, and then either show the service's message or refresh the report.
 */
package kd.fi.gl.formplugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.util.StringUtils;
import kd.fi.bd.assign.OpLogHelper;
import kd.fi.gl.accsys.AccSysUtil;
import kd.fi.gl.accsys.AccountBookInfo;
import kd.fi.gl.enums.ReciprocalDataRepairEnum;
import kd.fi.gl.reciprocal.datarepair.service.IDataCheckAndRepairService;
import kd.fi.gl.reciprocal.datarepair.util.ReciprocalDataRepairUtil;
import kd.fi.gl.util.GLUtil;
import kd.fi.gl.util.GlFormUtil;

/**
 * 内部往来数据检查与修复
 **/
public class ReciprocalDataCheckAndRepairPlugin extends AbstractReportFormPlugin {
    /**
     * Key of the check-type combo; its value picks both the repair service and the enum whose
     * description goes into the operation log.
     */
    public static final String CHECKTYPE  = "checktype";
    public static final String CHECKBTN = "check";
    public static final String REPAIRSELECTEDBTN = "repairselected";
    public static final String REPAIRALLBTN = "repairall";
    private static Log logger = LogFactory.getLog(ReciprocalDataCheckAndRepairPlugin.class);

    /**
     * Subscribes the "toolbarap" toolbar so that its button keys reach itemClick.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addItemClickListeners(new String[]{"toolbarap"});
    }

    /**
     * Attaches this page's id under "pageId" as a custom query parameter before the base class
     * runs the query.
     */
    @Override
    public void beforeQuery(ReportQueryParam queryParam) {
        Map<String, Object> paramMap = new HashMap<>(2);
        paramMap.put("pageId", this.getView().getPageId());
        queryParam.setCustomParam(paramMap);
        super.beforeQuery(queryParam);
    }

    @Override
    public void processRowData(String gridPK, DynamicObjectCollection rowData, ReportQueryParam queryParam) {
        super.processRowData(gridPK, rowData, queryParam);
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        // Only the two repair keys are handled here; any other toolbar key does nothing in this
        // method. Repair-all does not run at once: it opens a Yes/No confirm whose callback id is
        // REPAIRALLBTN, and confirmCallBack finishes the work.
        switch (evt.getItemKey()) {
            // 修复选中
            case  REPAIRSELECTEDBTN:
                repairSelected();
                break;
            case REPAIRALLBTN:
                ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(REPAIRALLBTN, this);
                this.getView().showConfirm(ResManager.loadKDString("确定修复查询条件下所有数据吗？", "ReciprocalDataCheckAndRepairPlugin_0", "fi-gl-formplugin", new Object[0]), MessageBoxOptions.YesNo, confirmCallBacks);
                break;
        }
    }

    /**
     * Repairs only the rows ticked in "reportlistap". Row indexes are turned into the "id" of each
     * row, the operation log is written, and then the service for the current check type repairs
     * those ids.
     */
    private void repairSelected() {
        IFormView view = this.getView();
        String checkType =  (String) this.getModel().getValue(CHECKTYPE);
        // 报表列表
        ReportList control = (ReportList)this.getControl("reportlistap");
        // 获取选中行
        int [] rowIdxs = control.getEntryState().getSelectedRows();
        // With no selection the method only shows a tip; no service is looked up and nothing is
        // logged.
        if(rowIdxs == null || rowIdxs.length <=0){
            view.showTipNotification(ResManager.loadKDString("请选择需要修复的行。", "ReciprocalDataCheckAndRepairPlugin_1", "fi-gl-formplugin", new Object[0]));
            return;
        }else {
            // 收集选中行的id
            List<Long> selectedIds = new ArrayList<>(16);
            for (int i = 0; i< rowIdxs.length; i++){
                // 从reportModel对象获取明细数据
                DynamicObject rowData = control.getReportModel().getRowData(rowIdxs[i]);
                selectedIds.add(rowData.getLong("id"));

            }
            // 按检查类型选择修复服务
            IDataCheckAndRepairService checkAndRepairService = ReciprocalDataRepairUtil.getDataCheckAndRepairService(checkType);
            ReciprocalDataRepairEnum repairEnum = ReciprocalDataRepairEnum.getDataRepairEnumByCode(checkType);
            String desc = repairEnum.getDesc();
            // 操作日志-名称
            MultiLangEnumBridge opNameBridge = new MultiLangEnumBridge("多选修复。", "ReciprocalDataCheckAndRepairPlugin_13", "fi-bd-formplugin");
            // 操作日志-描述
            MultiLangEnumBridge opDescBridge = new MultiLangEnumBridge("多选修复-%1$s", "ReciprocalDataCheckAndRepairPlugin_11", "fi-gl-formplugin");
            // 参数
            String[] descParams = {desc};
            // The log entry is written before the repair runs, so it is recorded even when the
            // service then returns a message.
            new OpLogHelper().addOperateLog(this.getView(), 0L, "reciprocalSelectedFix", REPAIRSELECTEDBTN, opNameBridge, opDescBridge, descParams);
            // 执行修复
            String message = checkAndRepairService.repairSelected(checkType, selectedIds);
            // A non-empty message from the service is shown as a tip and the report is left as it
            // was; an empty or null message triggers a refresh so the repaired rows are
            // re-queried.
            if (!StringUtils.isEmpty(message)) {
                this.getView().showTipNotification(message);
                return;
            } else {
                getView().invokeOperation("refresh");
                return;
            }

        }


    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent evt) {
        super.confirmCallBack(evt);
        // Acts only on the repair-all callback when the user answered Yes; choosing No or closing
        // the box leaves the data untouched.
        if (evt.getCallBackId().equals(REPAIRALLBTN)){
            if(MessageBoxResult.Yes.equals(evt.getResult())){
                IDataModel model = this.getModel();
                String checkType =  (String) model.getValue(CHECKTYPE);
                ReciprocalDataRepairEnum repairEnum = ReciprocalDataRepairEnum.getDataRepairEnumByCode(checkType);
                String desc = repairEnum.getDesc();
                // 操作日志-名称
                MultiLangEnumBridge opNameBridge = new MultiLangEnumBridge("多选修复。", "ReciprocalDataCheckAndRepairPlugin_14", "fi-bd-formplugin");
                // 操作日志-描述
                MultiLangEnumBridge opDescBridge = new MultiLangEnumBridge("全部修复-%1$s", "ReciprocalDataCheckAndRepairPlugin_12", "fi-gl-formplugin");
                // 参数
                String[] descParams = {desc};
                // 记录操作日志
                new OpLogHelper().addOperateLog(this.getView(), 0L, "reciprocalFixAll", REPAIRALLBTN, opNameBridge, opDescBridge, descParams);
                IDataCheckAndRepairService checkAndRepairService = ReciprocalDataRepairUtil.getDataCheckAndRepairService(checkType);
                // Repair-all works from the view's current report query parameters, that is the
                // filter conditions, not from the selected rows.
                ReportQueryParam queryParam = this.getView().getQueryParam();
                String message = checkAndRepairService.repairByCondition(queryParam);
                if (!StringUtils.isEmpty(message)) {
                    this.getView().showTipNotification(message);
                    return;
                } else {
                    getView().invokeOperation("refresh");
                    return;
                }
            }
        }
    }

    /**
     * Description: 当自动创建新数据时，先根据可参与内往交易的公司给组织赋默认值
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        // The organization default is applied before the combo is filled, so the organization →
        // book type → book cascade has already run by the time the check types are listed.
        super.afterCreateNewData(e);
        // 组织默认值
        this.initOrg();
        this.getAllCheckTypeItems();
        // 设置检查类型下拉项
        ComboEdit checkTypeEdit =  (ComboEdit) this.getControl(CHECKTYPE);
        // The combo receives one item per repair enum constant, built by getAllCheckTypeItems.
        checkTypeEdit.setComboItems(this.getAllCheckTypeItems());




    }
    /**
     * Description: 属性改变事件，所有的过滤联动均在该事件中处理
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String changeName = e.getProperty().getName();
        // Only the first change-set entry's new value is read; properties other than "org" and
        // "booktype" fall through the switch untouched.
        Object value = e.getChangeSet()[0].getNewValue();
        switch (changeName) {
            case "org":
                // Clearing the organization empties the book type, period type and both periods.
                // It also replaces the four pickers' filters with an id-in filter over null, in
                // place of the lists set for the previous organization.
                if (value == null) {
                    this.getModel().setValue("booktype", null);
                    this.getModel().setValue("periodtype", null);
                    this.getModel().setValue("startperiod", null);
                    this.getModel().setValue("endperiod", null);
                    BasedataEdit bookTypeEdit = (BasedataEdit) this.getControl("booktype");
                    BasedataEdit periodTypeEdit = (BasedataEdit) this.getControl("periodtype");
                    BasedataEdit startPeriodEdit = (BasedataEdit) this.getControl("startperiod");
                    BasedataEdit endPeriodEdit = (BasedataEdit) this.getControl("endperiod");
                    GlFormUtil.setF7ClickFilter(bookTypeEdit, new QFilter[]{new QFilter("id", "in", null)});
                    GlFormUtil.setF7ClickFilter(periodTypeEdit, new QFilter[]{new QFilter("id", "in", null)});
                    GlFormUtil.setF7ClickFilter(startPeriodEdit, new QFilter[]{new QFilter("id", "in", null)});
                    GlFormUtil.setF7ClickFilter(endPeriodEdit, new QFilter[]{new QFilter("id", "in", null)});
                } else {
                    // 组织级联
                    Long orgId = ((DynamicObject)value).getLong("id");
                    this.setEntityBookType(orgId);
                }
                break;
            case "booktype":
                // Clearing the book type empties the account table, period type and periods, but
                // only the account-table picker gets a new filter; the period pickers keep the
                // filters they had.
                if (value == null) {
                    this.getModel().setValue("accounttable", null);
                    this.getModel().setValue("periodtype", null);
                    this.getModel().setValue("startperiod", null);
                    this.getModel().setValue("endperiod", null);
                    BasedataEdit accountTableEdit = (BasedataEdit) this.getControl("accounttable");
                    GlFormUtil.setF7ClickFilter(accountTableEdit, new QFilter[]{new QFilter("id", "in", null)});
                } else {
                    // 子关联
                    Long bookTypeId = ((DynamicObject)value).getLong("id");
                    this.setBook(bookTypeId);
                }
                break;
        }
    }

    /**
     * Limits the organization picker to the ids from getAllOrgPkList. It then sets a default
     * organization and cascades from it; when there is no default, the organization stays empty
     * and no book type is set.
     */
    private void initOrg() {
        // 获取指定单据属性控件
        BasedataEdit orgEdit = this.getOrgEdit();
        List<Long> orgList = ReciprocalDataRepairUtil.getAllOrgPkList();
        GlFormUtil.setF7ClickFilter(orgEdit, new QFilter[]{new QFilter("id", "in", orgList)});
        // 获得默认值-组织
        Long orgId = this.getDefaultOrg(orgList);
        if (orgId == null) {
            return;
        } else {
            // 根据组织获取账簿类型，并设置过滤
            this.getModel().setValue("org", orgId);
            this.setEntityBookType(orgId);
        }

    }
    /**
     * Description: 根据组织设置账簿类型的过滤和默认值
     */
    private void setEntityBookType(Long orgId) {
        // A null id returns before anything is cached or set.
        if (orgId == null) {
            return;
        } else {

            // The set holds only the chosen organization. It is stored serialized under
            // "reci_childOrgSet" because setBook, reached both from here and from a book-type
            // change, reads the organizations from the cache.
            HashSet<Long> childOrg = new HashSet<>();
            childOrg.add(orgId);
            // 为了适应缓存,需要序列化
            this.getPageCache().put("reci_childOrgSet", GLUtil.toSerializedString(childOrg));
            /**
             * 记账核算组织：orgId
             * 列出该组织的账簿类型，并将第一条设为默认值。
             */

            List<Long> bookTypes  = AccSysUtil.getBookTypeByOrg(orgId);
            // 默认第一条数据
            if(bookTypes.size() >0){
                // The first book type returned becomes the default; when the list is empty, the
                // book type, its picker filter and the books keep whatever they had.
                Long defaultBookType = bookTypes.get(0);
                BasedataEdit bookTypeEdit = (BasedataEdit) this.getControl("booktype");
                GlFormUtil.setF7ClickFilter(bookTypeEdit, new QFilter[]{new QFilter("id", "in", bookTypes)});
                this.getModel().setValue("booktype", defaultBookType);
                // 设置账簿,包括策略
                this.setBook(defaultBookType);
            }else{
                return;
            }

        }

    }

    /**
     * Derives the account table, the period type and the period bounds from the books for the
     * cached organizations and this book type. If the cache entry is absent, the lookup gets an
     * empty set.
     */
    private void setBook(Long bookTypeId) {
        IDataModel model = this.getModel();
        Set<Long> childOrgSet = new HashSet<>();
        String str = this.getPageCache().get("reci_childOrgSet");
        if(str!= null){
            childOrgSet = (Set<Long>) GLUtil.fromSerializedString(str);
        }
        List<AccountBookInfo> bookInfoList = AccSysUtil.getBookFromAccSys(childOrgSet,bookTypeId);
        /**
         * 根据组织，账簿类型，查询出账簿的科目表、期间类型、开始期间等属性
         * 默认值取第一个账簿
         */
        // 科目表的集合
        Set<Long> accountTables = new HashSet<>(bookInfoList.size());
        Set<Long> accountTableIds = new HashSet<>(16);
        // 默认值定义
        Long defaultAccountTable = 0L;
        long defaultPeriodType  = 0L;
        Long defaultCurPeriod  = 0L;
        long startperiod  = 0L;

        // All books add to the account-table set, but the default table, period type and current
        // period come from the first book only. startperiod is overwritten on each pass, so it
        // ends as the last book's start period: with books starting at 101 and 105, the period
        // pickers get id >= 105.
        for(int i = 0 ; i<bookInfoList.size(); i++){
            AccountBookInfo book = bookInfoList.get(i);
            // 科目表
            long accountTableId = book.getAccountTableId();
            // 账簿期间类型
            long periodtype = book.getPeriodTypeId();
            // 开始期间
            startperiod = book.getStartPeriodId();
            // 设置集合
            accountTables.add(accountTableId);
            if(i == 0){
                // 默认值
                defaultAccountTable  = accountTableId;
                defaultPeriodType  = periodtype;
                defaultCurPeriod = book.getCurPeriodId();
            }
        }
        // 设置期间-开始期间
        this.setPeriodFilter(startperiod);
        // 设置期间类型
        model.setValue("periodtype", defaultPeriodType);
        // 科目表：按账簿版本取当前期间适用的科目表
        long btId =  (long) this.getModel().getValue("booktype_id");
        List<Long> orgIds = this.getOrgValue();
        List<Long> tableIds = this.getVerAcctTable(orgIds, btId, defaultCurPeriod);
        // When book versions give tables, the first book's table is kept if it is among them,
        // otherwise the first version table is used, and only the version tables seed the picker
        // list.
        if (!tableIds.isEmpty()) {
            if (tableIds.contains(defaultAccountTable)) {
                model.setValue("accounttable", defaultAccountTable);
            } else {
                model.setValue("accounttable", tableIds.get(0));
            }

            accountTableIds.addAll(tableIds);
        } else {
            // Without version tables, the books' tables are narrowed to those owned by the
            // organization or its superiors; a default of 0 becomes an empty account table.
            if (model.getValue("org") != null) {
                long orgId = (Long)model.getValue("org_id");
                List<Long> accttableIds = this.getUseAccttables(orgId);
                accountTables.retainAll(accttableIds);
            }
            model.setValue("accounttable", defaultAccountTable == 0 ? null : defaultAccountTable);
            accountTableIds.addAll(accountTables);
        }
        // Every account table with enable "1" and status "C" is added as well, so the picker
        // offers these on top of the book-derived tables; the dataset is closed after it is read.
        List<QFilter>  filters = new ArrayList<>(8);
        filters.add(new QFilter("enable", "=", "1"));
        filters.add(new QFilter("status", "=", "C"));
        DataSet tableDataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "bd_accounttable", "id", filters.toArray(new QFilter[0]), null);
        tableDataSet.forEach(x -> accountTableIds.add(x.getLong("id")));
        tableDataSet.close();
        // 科目表过滤
        BasedataEdit accountTableEdit = (BasedataEdit)this.getControl("accounttable");
        GlFormUtil.setF7ClickFilter(accountTableEdit, new QFilter[]{new QFilter("id", "in", accountTableIds)});

    }

    /**
     * Returns at most one organization id, and an empty list when "org_id" is null or 0.
     */
    private  List<Long> getOrgValue() {
        List<Long> result = new ArrayList<>(1);
        Long value = (Long)this.getModel().getValue("org_id");
        if (value != null && value != 0L) {
            result.add(value);
        }

        return result;
    }
    /**
     * Picks account tables from the book-version rows of the given organizations and book type,
     * sorted by organization and then by newest enabling period.
     */
    private List<Long> getVerAcctTable(List<Long> orgIds, long bookTypeId, long endPeriodId) {
        QFilter forg = new QFilter("org", "in", orgIds);
        QFilter fbt = new QFilter("booktype", "=", bookTypeId);
        String selfield = kd.bos.dataentity.utils.StringUtils.join(new String[]{"org", "enableperiod", "oldaccttab", "accounttable"}, ",");
        DynamicObjectCollection col = QueryServiceHelper.query("gl_book_version", selfield, new QFilter[]{forg, fbt}, "org, enableperiod desc");
        List<Long> orgs = new ArrayList<>(orgIds.size());
        List<Long> acctTableIds = new ArrayList<>(orgIds.size());
        if (!col.isEmpty()) {
            // With one version row, the period decides: after the enabling period gives the new
            // table, equal gives both the new and the old table, and before gives the old one.
            if (col.size() == 1) {
                DynamicObject obj = col.get(0);
                if (endPeriodId > obj.getLong("enableperiod")) {
                    acctTableIds.add(obj.getLong("accounttable"));
                } else if (endPeriodId == obj.getLong("enableperiod")) {
                    acctTableIds.add(obj.getLong("accounttable"));
                    acctTableIds.add(obj.getLong("oldaccttab"));
                } else {
                    acctTableIds.add(obj.getLong("oldaccttab"));
                }
            } else {
                long org = 0L;
                int size = col.size();
                long acctTableId = 0L;
                int i = 0;

                // org and acctTableId carry the previous row's values, so the contains test checks
                // the previous row's organization. For one organization with rows enabled at 300
                // and 200: period 350 adds only the first row's new table; period 100 adds only
                // the last row's old table, through the size == i branch.
                for (DynamicObject rec : col) {
                    ++i;
                    if (!orgs.contains(org)) {
                        if (endPeriodId >= rec.getLong("enableperiod")) {
                            acctTableIds.add(rec.getLong("accounttable"));
                            orgs.add(rec.getLong("org"));
                        } else if (org != 0L && org != rec.getLong("org")) {
                            acctTableIds.add(acctTableId);
                            orgs.add(rec.getLong("org"));
                        }

                        if (size == i) {
                            acctTableIds.add(rec.getLong("oldaccttab"));
                        }
                    }

                    org = rec.getLong("org");
                    acctTableId = rec.getLong("oldaccttab");
                }
            }
        }

        // Removes the matched organizations from the caller's list. Organizations without a
        // matched version get their tables from gl_accountbook, but only when some organization
        // was matched; the single-row branch never adds to orgs, so this step is skipped after it.
        orgIds.removeAll(orgs);
        if (orgs.size() != 0 && !orgIds.isEmpty()) {
            QFilter forg1 = new QFilter("org", "in", orgIds);
            QFilter fbt1 = new QFilter("bookstype", "=", bookTypeId);
            DataSet ds = QueryServiceHelper.queryDataSet(this.getClass().getName(), "gl_accountbook", "accounttable", new QFilter[]{forg1, fbt1}, null);
            try (ds) {
                for (Row row : ds) {
                    acctTableIds.add(row.getLong("accounttable"));
                }
            }
        }

        return acctTableIds;
    }

    /**
     * Collects the ids of account tables owned by the organization or by any superior returned for
     * it. The organization itself is always added, so the isEmpty check always passes.
     */
    private List<Long> getUseAccttables(long orgId) {
        List<Long> tables = new ArrayList<>(10);
        List<Long> orgIds = OrgUnitServiceHelper.getAllSuperiorOrgs("10", orgId);
        orgIds.add(orgId);
        if (!orgIds.isEmpty()) {
            DataSet tableSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "bd_accounttable", "id", new QFilter("org", "in", orgIds).toArray(), null);
            try (tableSet) {
                while(tableSet.hasNext()) {
                    Row row = tableSet.next();
                    tables.add(row.getLong("id"));
                }
            }
        }

        return tables;
    }

    /**
     * 获取打开页面时传入的组织值
     */
    private Long getOrgParam() {
        // The "org" show parameter is read as a String; a non-numeric value makes Long.valueOf
        // throw NumberFormatException.
        String org = (String)this.getView().getFormShowParameter().getCustomParam("org");
        return org == null ? null : Long.valueOf(org);
    }

    /**
     * 默认组织：优先取传入参数，否则取默认核算组织
     */
    private Long getDefaultOrg(List<Long> orgList) {
        Long orgParam = this.getOrgParam();
        // A passed organization is used as given and takes precedence over the default accounting
        // organization chosen from orgList.
        return orgParam != null ? orgParam : GlFormUtil.getDefaultAcctOrg(orgList);
    }
    /**
     * Description: 获取组织控件
     */
    private BasedataEdit getOrgEdit() {
        return (BasedataEdit)this.getControl("org");
    }

    /**
     * Builds one combo item per enum constant, in declaration order, with the enum's code as the
     * stored value.
     */
    private List<ComboItem> getAllCheckTypeItems() {
        List<ComboItem> allItems = new ArrayList<>(16);
        ReciprocalDataRepairEnum[] repairEnums = ReciprocalDataRepairEnum.values();
        for (ReciprocalDataRepairEnum reciprocalDataRepairEnum : repairEnums) {
            ComboItem comboItem = new ComboItem();
            comboItem.setValue(reciprocalDataRepairEnum.getCode());
            // Each check type has its own resource key, with the enum's description as the default
            // text.
            comboItem.setCaption(new LocaleString(ResManager.loadKDString(reciprocalDataRepairEnum.getDesc(), "ReciprocalDataRepairEnum_" + reciprocalDataRepairEnum.getCode(), "fi-gl-formplugin", new Object[0])));
            allItems.add(comboItem);

        }
        return allItems;

    }

    /**
     * Both period pickers are limited to ids at or above the minimum, and both fields start at
     * that minimum. For a minimum of 105 the range opens as 105 to 105.
     */
    private void setPeriodFilter(Long minPeriod) {
        BasedataEdit startPeriod = (BasedataEdit)this.getControl("startperiod");
        BasedataEdit endPeriod = (BasedataEdit)this.getControl("endperiod");
        GlFormUtil.setF7ClickFilter(startPeriod, new QFilter[]{new QFilter("id", ">=", minPeriod)});
        GlFormUtil.setF7ClickFilter(endPeriod, new QFilter[]{new QFilter("id", ">=", minPeriod)});
        this.getModel().setValue("startperiod", minPeriod);
        this.getModel().setValue("endperiod", minPeriod);
    }


}
