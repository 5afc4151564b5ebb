/*
 * Runs automatic reciprocal write-off for one organization and book type over a period range and a
 * set of accounts. Listeners added in registerListener narrow the organization, book type, period
 * and account pickers. afterCreateNewData and propertyChanged fill in defaults and cascade them,
 * copying the chosen organization, book type and account table id into the page cache, where later
 * queries read them. On the write-off operation, beforeDoOperation checks the inputs, a running
 * task, the schemes and the candidate count, then starts the operation on a background thread.
 * That thread and onProgress share only a distributed cache keyed by the organization id joined to
 * the book type id, which the progress bar polls until the finish flag is set.
 */
package kd.fi.gl.formplugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DataEntitySerializer;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.ext.fi.accountref.AccountRefUtils;
import kd.bos.form.IFormView;
import kd.bos.form.control.Label;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ITimeService;
import kd.bos.service.IUserService;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.fi.bd.util.BatchProcessUtil;
import kd.fi.gl.accsys.AccSysUtil;
import kd.fi.gl.accsys.AccountBookInfo;
import kd.fi.gl.business.GLServiceFactory;
import kd.fi.gl.cache.CacheHelper;
import kd.fi.gl.cache.CacheModule;
import kd.fi.gl.cache.DistributeCache;
import kd.fi.gl.common.Task;
import kd.fi.gl.interfaces.service.reciprocal.IReciprocalService;
import kd.fi.gl.reciprocal.ReciprocalUtils;
import kd.fi.gl.reciprocal.vo.AcccuQueryParam;
import kd.fi.gl.service.GLThreadService;
import kd.fi.gl.util.GLUtil;
import kd.fi.gl.util.PermissonType;

/**
 * 往来自动核销
 */
public class ReciprocalAutoWriteOffPlugin extends AbstractFormPlugin implements ClickListener,ProgresssListener {
    /**
     * Distributed cache shared by every page and the background task. For each task it holds the
     * task id itself and the isFinish, isSuccess, haswriteoffcount, allcount and errMsg keys.
     */
    private DistributeCache cache = CacheHelper.getDistributeCache(CacheModule.writeoff);
    /**
     * Fields selected from the scheme entity by queryDefaultScheme; only whether a row comes back
     * is used.
     */
    private final static String select_fileds = "number,name,useorg,account,currency,verifiorder,reverordersamedire,noverifibusinoempty,moneyequacanverfi,excluunpostvoucher";
    private final static String ORG = "org";
    private final static String BOOK_TYPE = "booktype";
    /**
     * Account id to account name for the accounts selected now. notNullCheck rebuilds it, and the
     * no-scheme message in beforeDoOperation joins its names.
     */
    private Map<Long, String> accountMap = new HashMap<>();

    private static final String WRITEOFF = "writeoff";
    private final IReciprocalService reciprocalService = GLServiceFactory.getService(IReciprocalService.class);


    /**
     * Must run before any picker opens. It adds the write-off button click listener and the
     * progress listener on the bar, then adds a before-lookup filter to the organization, book
     * type, both period and account pickers.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(WRITEOFF);
        ProgressBar bar = (ProgressBar) getView().getControl("progressbarap");
        bar.addProgressListener(this);
        filterOrg();
        filterBookType();
        filterPeriod("startperiod");
        filterPeriod("endperiod");
        filterAccount();
    }

    private void filterAccount() {
        BasedataEdit account = this.getControl("account");
        // The lambda runs each time the picker opens, so it reads the page cache and the end
        // period as they are at that moment, not as they were at registration.
        account.addBeforeF7SelectListener(evt -> {
            ListShowParameter sp = (ListShowParameter) evt.getFormShowParameter();
            ListFilterParameter listFilterParameter = sp.getListFilterParameter();
            List<QFilter> qFilters = listFilterParameter.getQFilters();
            // With no organization cached, orgId stays 0 and no base-data filter is added, but the
            // later filters still receive 0.
            Long orgId = 0L;
            if (getPageCache().get(ORG)!= null) {
                orgId = Long.valueOf(getPageCache().get(ORG));
            }
            QFilter orgfilter = null;
            if (orgId > 0) {
                orgfilter = BaseDataServiceHelper.getBaseDataFilter("bd_accountview", orgId);
                qFilters.add(orgfilter);
            }
            //只过滤末级
            QFilter isLeafQfilter = new QFilter("isleaf", "=", "1");
            //只过滤往来核算科目
            QFilter reciQfFilter = new QFilter("accheck", "=", "1");
            DynamicObject periodDyn = (DynamicObject) this.getModel().getValue("endperiod");
            // Without an end period no account table can be resolved, so the picker is cancelled
            // instead of opening without that restriction.
            if(periodDyn == null){
                getView().showTipNotification(ResManager.loadKDString("\u7ed3\u675f\u671f\u95f4\u4e0d\u80fd\u4e3a\u7a7a\u3002","ReciprocalAutoWriteOffPlugin_14",
                        "fi-gl-formplugin",  new Object[0]));
                evt.setCancel(true);
                return ;
            }
            Long booktypeId = Long.valueOf((getPageCache().get(BOOK_TYPE) == null ? "0":getPageCache().get(BOOK_TYPE)));
            //查询账簿，取结束期间的科目表id
            DynamicObject accontbook = this.queryAccountBook(orgId,booktypeId);
            // Stays 0 when no account book exists for the pair, and the accounttable filter then
            // compares against 0.
            long accounttableid = 0L;
            if(accontbook != null){
               accounttableid = AccountRefUtils.getCurPeriodAccountTableId(orgId, booktypeId, (Long) periodDyn.getPkValue());
               // Cached so that querySchemes, queryDefaultScheme and queryAllRecord use the same
               // account table as the picker.
               getPageCache().put("accounttableid",String.valueOf(accounttableid));
            }
            QFilter accounttableFilter = new QFilter("accounttable", "=", accounttableid);
            qFilters.add(isLeafQfilter);
            qFilters.add(reciQfFilter);
            qFilters.add(accounttableFilter);
            // End-of-initialization filter from the reciprocal service, limited to this one
            // organization, book type, account table and end period.
            qFilters.add(reciprocalService.queryEndInitFilter(Collections.singleton(orgId), booktypeId, accounttableid, (Long) periodDyn.getPkValue(), null));
            sp.setCustomParam("acct_filter",true);
        });
    }

    /**
     * Shared by the start and end period pickers; key names the field being picked.
     */
    private void filterPeriod(String key) {
        BasedataEdit period = this.getControl(key);
        period.addBeforeF7SelectListener(evt -> {
            ListShowParameter sp = (ListShowParameter) evt.getFormShowParameter();
            ListFilterParameter listFilterParameter = sp.getListFilterParameter();
            List<QFilter> qFilters = listFilterParameter.getQFilters();
            // Built when the picker opens, so a change of organization or book type is reflected
            // without registering again.
            qFilters.add(getPeriodQfilter());
            //设置选中
            DynamicObject periodObj = (DynamicObject) this.getModel().getValue(key);
            // Preselects the current value so the list opens on it.
            if (periodObj != null) {
                sp.setSelectedRow(periodObj.getPkValue());
            }
        });
    }

    /**
     * Finds the account book for the cached organization and book type, queries every period of
     * that book's period type whose id is at or above the book's start period id, and returns an
     * id-in filter over them. Example: book start period 100, period type 5, gives periods 100,
     * 101 and so on of type 5. With no book both ids are 0.
     */
    private QFilter getPeriodQfilter() {
        Long orgId = 0L;
        if (getPageCache().get(ORG)!= null) {
            orgId = Long.valueOf(getPageCache().get(ORG));
        }
        Long booktypeId = 0L;
        if (getPageCache().get(BOOK_TYPE)!= null) {
            booktypeId = Long.valueOf(getPageCache().get(BOOK_TYPE));
        }
        DynamicObject accontbook = this.queryAccountBook(orgId,booktypeId);
        Long periodtypeid = 0L;
        Long startperiodid = 0L;
        if(accontbook != null){
           periodtypeid = accontbook.getLong("periodtypeid");
           startperiodid = accontbook.getLong("startperiodid");
        }
        QFilter periodTypefilter = new QFilter("periodtype", "=", periodtypeid);
        // Period order is taken from id order here, the same comparison that notNullCheck and
        // propertyChanged use.
        QFilter startPeriodFilter = new QFilter("id", ">=", startperiodid);
        DynamicObjectCollection periods = QueryServiceHelper.query("bd_period",
                "id",
                new QFilter[]{
                        periodTypefilter,
                        startPeriodFilter
                },
                "id asc");
        List<Long> periodList = new ArrayList<>();
        for(DynamicObject dyn : periods){
            periodList.add(dyn.getLong("id"));
        }
        return new QFilter("id", "in", periodList);
    }

    /**
     * Reads the organization from the model rather than the page cache; with none selected the
     * book types are looked up for org id 0.
     */
    private void filterBookType() {
        BasedataEdit booktype = this.getControl(BOOK_TYPE);
        booktype.addBeforeF7SelectListener(evt -> {
            ListShowParameter sp = (ListShowParameter) evt.getFormShowParameter();
            ListFilterParameter listFilterParameter = sp.getListFilterParameter();
            List<QFilter> qFilters = listFilterParameter.getQFilters();
            DynamicObject orgDynamicObject = (DynamicObject)this.getModel().getValue(ORG);
            Long orgid = 0L;
            if(orgDynamicObject != null){
                orgid = orgDynamicObject.getLong("id");
            }
            List<Long> bookType = AccSysUtil.getAllBookTypeByOrg(orgid);
            qFilters.add(new QFilter("id", "in", bookType));
        });
    }

    /**
     * getAllOrg runs on every opening, so permissions and initialization state are read fresh each
     * time.
     */
    private void filterOrg() {
        BasedataEdit org = this.getControl(ORG);
        org.addBeforeF7SelectListener(evt -> {
            ListShowParameter sp = (ListShowParameter) evt.getFormShowParameter();
            ListFilterParameter listFilterParameter = sp.getListFilterParameter();
            List<QFilter> qFilters = listFilterParameter.getQFilters();
            qFilters.add(new QFilter("id", "in", getAllOrg()));
        });
    }

    /**
     * The progress labels are hidden until a write-off starts, then shown by beforeDoOperation and
     * hidden again by stopProgressBar.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        // 默认隐藏进度条
        getView().setVisible(false,"processlable","leftbrackets","haswriteoffcount","percent","allcount","rightbrackets");
        // Order matters: organization, then book type, then periods, then account, since each step
        // reads what the one before it stored.
        setDefaultValue();
    }

    /**
     * 表单加载初始化默认值
     */
    private void setDefaultValue() {
        // 默认组织：有权限的组织中，优先取默认组织，否则取第一个
        List<Long> orgList = getAllOrg();
        // Stays 0 when no permitted, initialized organization exists; the model organization is
        // then left unset and the later steps run with 0.
        Long orgId = 0L;
        if(orgList != null && !orgList.isEmpty()){
            orgId = orgList.get(0);
            // The user's default organization wins only if it is in the list; otherwise the first
            // entry, in organization number order from getAllOrg, is used.
            long defaultOrgId = AccSysUtil.getDefaultOrgId(this.getView().getEntityId(), false, PermissonType.VIEW);
            if(orgList.contains(defaultOrgId)) {
                orgId = defaultOrgId;
            }
            // 默认组织
            this.getModel().setValue(ORG, orgId);
            // The page cache holds the id as a string; the other methods parse it back and treat a
            // missing key as 0.
            getPageCache().put(ORG,orgId+"");
        }
        //默认会计账簿
        Long booktypeId = setBookTypeByOrgid(orgId);
        // Stored even when it is 0, so later Long.valueOf reads of this key find a number.
        getPageCache().put(BOOK_TYPE,booktypeId+"");

        // 默认开始期间/结束期间
        setPeriodByOrgAndBooktype(orgId,booktypeId);

        // 默认科目
        setDeafaultAccount();
    }

    /**
     * 默认科目。账簿和期间取默认值
     */
    private void setDeafaultAccount(){
        // Builds the same filters as the account picker plus an end-date filter, queries account
        // views sorted by number, and sets the account field to the first match or clears it.
        // Example: matches numbered 1122 and 2202 give an account of 1122.
        List<QFilter> list = new ArrayList<>();
        Long orgId = 0L;
        if (getPageCache().get(ORG)!= null) {
            orgId = Long.valueOf(getPageCache().get(ORG));
        }
        QFilter orgfilter = null;
        if (orgId > 0) {
            orgfilter = BaseDataServiceHelper.getBaseDataFilter("bd_accountview", orgId);
            list.add(orgfilter);
        }
        //只过滤末级
        QFilter isLeafQfilter = new QFilter("isleaf", "=", "1");
        //只过滤往来核算科目
        QFilter reciQfFilter = new QFilter("accheck", "=", "1");
        DynamicObject periodDyn = (DynamicObject) this.getModel().getValue("endperiod");
        // Returns after the notification, leaving the account field as it was.
        if(periodDyn==null||periodDyn.getPkValue()==null){
            getView().showTipNotification(ResManager.loadKDString("\u7ed3\u675f\u671f\u95f4\u4e0d\u80fd\u4e3a\u7a7a\u3002","ReciprocalAutoWriteOffPlugin_14",
                    "fi-gl-formplugin",  new Object[0]));
            return ;
        }
        Long booktypeId = Long.valueOf((getPageCache().get(BOOK_TYPE) == null ? "0":getPageCache().get(BOOK_TYPE)));
        //查询账簿，取结束期间的科目表id
        DynamicObject accontbook = this.queryAccountBook(orgId,booktypeId);
        long accounttableid = 0L;
        if(accontbook != null){
            accounttableid = AccountRefUtils.getCurPeriodAccountTableId(orgId, booktypeId, (Long) periodDyn.getPkValue());
            getPageCache().put("accounttableid",String.valueOf(accounttableid));
        }
        QFilter accounttableFilter = new QFilter("accounttable", "=", accounttableid);
        // Extra end-date condition that the account picker does not apply.
        QFilter qdate = new QFilter("enddate", ">=", GLUtil.getEndDate());
        list.add(qdate);
        list.add(isLeafQfilter);
        list.add(reciQfFilter);
        list.add(accounttableFilter);
        list.add(reciprocalService.queryEndInitFilter(Collections.singleton(orgId), booktypeId, accounttableid, (Long) periodDyn.getPkValue(), null));
        DynamicObjectCollection dyns = QueryServiceHelper.query("bd_accountview",
                "id",
                list.toArray(new QFilter[]{}),
                "number asc");
        if(dyns!=null&&!dyns.isEmpty()){
            // Passed as an array because account is a multi-value base-data field; the default is
            // a single entry.
            this.getModel().setValue("account",new Long[]{dyns.get(0).getLong("id")});
        }else{
            this.getModel().setValue("account",null);
        }
    }

    /**
     * Sets both start and end to the book's current period; with no book the periods stay
     * unchanged.
     */
    private void setPeriodByOrgAndBooktype(Long orgId,Long booktypeId){
        DynamicObject accontbook = this.queryAccountBook(orgId,booktypeId);
        if(accontbook != null){
            this.getModel().setValue("startperiod",accontbook.getString("curperiodid"));
            this.getModel().setValue("endperiod",accontbook.getString("curperiodid"));
        }
    }

    /**
     * Picks the organization's first book type and returns its id, or 0 when it has none, in which
     * case the model value is left as it was.
     */
    private Long setBookTypeByOrgid(Long orgId){
        Long booktypeid = 0L;
        List<Long> books = AccSysUtil.getAllBookTypeByOrg(orgId);
        if (books != null && !books.isEmpty()) {
            //账簿取第一个
            booktypeid = books.get(0);
            this.getModel().setValue(BOOK_TYPE, booktypeid);
            //账簿类型只有一个时，隐藏
            if(AccSysUtil.getAllBookTypeCount() == 1){
                getView().setVisible(false,BOOK_TYPE);
            }else{
                getView().setVisible(true,BOOK_TYPE);
            }
        }
        return booktypeid;
    }

    /**
     * Single account book for an organization and book type, with the aliases accounttableid,
     * periodtypeid, startperiodid and curperiodid read by the callers. Returns null when none
     * matches, including when called with ids of 0.
     */
    private DynamicObject  queryAccountBook(Long orgId,Long booktypeId){
        QFilter orgQFilter = new QFilter("org", "=", orgId);
        QFilter bookTypeQfFilter = new QFilter("bookstype", "=", booktypeId);
        String selectFields = "accounttable.id accounttableid,periodtype.id periodtypeid,startperiod.id startperiodid,curperiod.id curperiodid";
        DynamicObject accontbook = QueryServiceHelper.queryOne("gl_accountbook",selectFields,
                new QFilter[]{orgQFilter,bookTypeQfFilter});
        return accontbook;
    }


    /**
     * 获取有权限且有账簿的组织，并与已往来初始化的组织取交集
     */
    private List<Long> getAllOrg() {
        List<Long> orgList = new ArrayList<>();
        // Accounting organizations the user may view for the auto write-off entity.
        List<Long> acctOrgPkList = AccSysUtil.getAcctOrgPkList("gl_reci_autowriteoff", false, PermissonType.VIEW);
        // Queried in batches over the permitted ids. One row comes back per account book, so an
        // organization with several books is listed several times.
        DynamicObjectCollection dyns = BatchProcessUtil.batchQueryDynColl(acctOrgPkList, (batchData) -> QueryServiceHelper.query("gl_accountbook",
                "org.id orgId,org.number,org.name orgname",
                new QFilter[]{
                        new QFilter("org", "in", batchData)},
                "org.number"));
        for(DynamicObject dyn : dyns){
            orgList.add(dyn.getLong("orgId"));
        }
        //取往来初始化的交集
        List<Long> reciInitOrgList = getReciInitOrgList();
        // retainAll keeps order and duplicates: permitted [3, 3, 7] with initialized [3] leaves
        // [3, 3].
        orgList.retainAll(reciInitOrgList);
        return orgList;
    }

    /**
     * 查询已往来初始化的组织
     */
    private List<Long> getReciInitOrgList(){
        List<Long> reciInitOrgList = new ArrayList<>();
        // Raw SQL on the gl route giving each organization that has at least one reciprocal
        // initialization state row.
        String sql = "select distinct(forgid) org from t_gl_reci_init_state";
        reciInitOrgList = DB.query(DBRoute.of("gl"), sql, null, (rs) -> {
            List<Long> list = new ArrayList<>(10);
            while(rs.next()) {
                list.add(rs.getLong("org"));
            }
            return list;
        });
        return reciInitOrgList;
    }

    /**
     * Only the first entry of the change set is read. A cleared field has a null new value and
     * returns at once, so clearing a field cascades nothing.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String keyName = e.getProperty().getName();
        Object value = e.getChangeSet()[0].getNewValue();
        if (value == null) {
            return;
        }else{
            switch (keyName){
                // An organization change resets the book type, periods and account in turn.
                case ORG:
                    changeOrg();
                    break;
                case BOOK_TYPE:
                    changeBookType();
                    break;
                case "startperiod":
                    long sp = ((DynamicObject) value).getLong("id");
                    long ep = (Long) this.getModel().getValue("endperiod_id");
                    // The end period is pulled up to the start when it is unset or earlier.
                    // Example: start 105 and end 103 set the end to 105; in the end-period case
                    // that follows, start 105 is not greater than 105, so nothing bounces back.
                    if (ep == 0 || ep < sp) {
                        this.getModel().setValue("endperiod", sp);
                    }
                    break;
                case "endperiod":
                    long endPeriod = ((DynamicObject) value).getLong("id");
                    long startPeriod = (Long) this.getModel().getValue("startperiod_id");
                    // The reverse case: the start period is pulled down to the end when it is
                    // unset or later.
                    if (startPeriod == 0 || startPeriod > endPeriod) {
                        this.getModel().setValue("startperiod", endPeriod);
                    }
                    if(value != null){
                        Long orgId = (Long) this.getModel().getValue("org_id");
                        Long bookTypeId = (Long) this.getModel().getValue("booktype_id");
                        // The account table is taken from the model's organization and book type
                        // ids and the new end period, not from the page cache, and is cached for
                        // the later queries.
                        long curPeriodAccountTableId = AccountRefUtils.getCurPeriodAccountTableId(orgId, bookTypeId, endPeriod);
                        getPageCache().put("accounttableid",String.valueOf(curPeriodAccountTableId));
                        DynamicObject periodDyn = (DynamicObject) value;
                        // 按结束期间的科目表设置科目
                        ReciprocalUtils.setAccount(getModel(),Collections.singleton(orgId),curPeriodAccountTableId,bookTypeId,(Long) periodDyn.getPkValue());
                    }
                    break;
            }
        }
    }

    /**
     * Organization comes from the page cache, book type from the model. The periods are reset to
     * the book's current period, the cache is updated, and the default account is then chosen.
     */
    private void changeBookType() {
        Long orgId = 0L;
        if (getPageCache().get(ORG)!= null) {
            orgId = Long.valueOf(getPageCache().get(ORG));
        }
        if (getModel().getValue(BOOK_TYPE) == null) {
            return;
        } else {
            Long booktypeId = ((DynamicObject) getModel().getValue(BOOK_TYPE)).getLong("id");
            setPeriodByOrgAndBooktype(orgId,booktypeId);
            getPageCache().put(BOOK_TYPE,booktypeId+"");
            //设置默认科目
            setDeafaultAccount();
        }
    }
    /**
     * Book type and periods are set before the cache is written, and setDeafaultAccount then reads
     * the new organization and book type from the cache.
     */
    private void changeOrg() {
        if (getModel().getValue(ORG)== null) {
            return;
        } else {
            Long orgId = ((DynamicObject) getModel().getValue(ORG)).getLong("id");
            Long booktypeId = setBookTypeByOrgid(orgId);
            setPeriodByOrgAndBooktype(orgId,booktypeId);
            getPageCache().put(ORG,orgId+"");
            getPageCache().put(BOOK_TYPE,booktypeId+"");
            //设置默认科目
            setDeafaultAccount();
        }
    }

    /**
     * Only the autowriteoff key is handled. Each failed check shows a notification and returns, so
     * no cache keys are written and the button stays enabled.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate op = (AbstractOperate) args.getSource();
        String key = op.getOperateKey();
        switch (key){
            case "autowriteoff" :
                //判断非空字段
                if(!this.notNullCheck()){
                    return;
                }
                // The id string is parsed, with "0" standing in when it is null.
                Long orgId = Long.parseLong(((DynamicObject) this.getModel().getValue(ORG)).getString("id") == null ? "0" :((DynamicObject) this.getModel().getValue(ORG)).getString("id"));
                Long bookType = Long.parseLong(((DynamicObject)this.getModel().getValue(BOOK_TYPE)).getString("id") == null ? "0" :((DynamicObject)this.getModel().getValue(BOOK_TYPE)).getString("id"));
                AccountBookInfo bookInfo = AccSysUtil.getBookFromAccSys(orgId, bookType);
                // The book must exist in the accounting system and have enable equal to "1".
                if(bookInfo == null || !"1".equals(bookInfo.getEnable())){
                    getView().showMessage(ResManager.loadKDString("\u5f53\u524d\u6240\u9009\u6761\u4ef6\u4e0b\u6ca1\u6709\u53ef\u7528\u8d26\u7c3f\u3002","ReciprocalAutoWriteOffPlugin_0",
                            "fi-gl-formplugin",  new Object[0]));
                    return ;
                }
                //判断任务
                String taskId = ((DynamicObject) this.getModel().getValue(ORG)).getString("id") + ((DynamicObject) this.getModel().getValue(BOOK_TYPE)).getString("id");
                // A task of this organization and book type that has not finished, started from any
                // page, is still running: its keys are checked before they are cleared.
                if(cache.get(taskId)!= null && cache.get(taskId).equals(taskId) && !Boolean.parseBoolean(cache.get(taskId+"isFinish"))){
                    getView().showTipNotification(ResManager.loadKDString("\u8be5\u7ec4\u7ec7\u548c\u8d26\u7c3f\u7ec4\u5408\u5df2\u7ecf\u5728\u6838\u9500\uff0c\u8bf7\u7a0d\u540e\u518d\u6838\u9500\u3002", "ReciprocalAutoWriteOffPlugin_1", "fi-gl-formplugin", new Object[0]));
                    return;
                }
                //先清除该任务的缓存
                cache.remove(taskId);
                cache.remove(taskId+"isSuccess");
                cache.remove(taskId+"isFinish");
                cache.remove(taskId+"haswriteoffcount");
                cache.remove(taskId+"allcount");
                //判断是否有方案
               DynamicObject[] schemeDys = querySchemes();
                if(schemeDys == null || schemeDys.length<1){
                    DynamicObject defaultScheme = queryDefaultScheme();
                    if((defaultScheme == null)){
                        StringBuilder buff = new StringBuilder();
                        for(Map.Entry<Long,String> m : accountMap.entrySet()){
                            buff.append(m.getValue()).append(",");
                        }
                        if(buff.length()>0){
                            // Drops the trailing comma: "A,B," becomes "A,B".
                            buff.setLength(buff.length() - 1);
                        }
                        getView().showTipNotification(String.format(ResManager.loadKDString("%s\u79d1\u76ee\uff0c\u5728\u5f53\u524d\u6838\u7b97\u7ec4\u7ec7\u4e0d\u5b58\u5728\u6838\u9500\u65b9\u6848\u3002",
                                "ReciprocalAutoWriteOffPlugin_2", "fi-gl-formplugin", new Object[0]),
                                buff.toString()));
                        return;
                    }
                }
                //设置操作参数
                OperateOption option = OperateOption.create();
                // Organization comes from the page cache; the other ids come from the model's
                // current values.
                option.setVariableValue("org",this.getPageCache().get(ORG) != null ? this.getPageCache().get(ORG) :"0");
                option.setVariableValue("booktype",((DynamicObject)this.getModel().getValue(BOOK_TYPE)).getString("id"));
                option.setVariableValue("startperiod",((DynamicObject)this.getModel().getValue("startperiod")).getString("id"));
                option.setVariableValue("endperiod",((DynamicObject)this.getModel().getValue("endperiod")).getString("id"));
                // The end period is passed again under a second key for the operation.
                option.setVariableValue("queryEndPeriodId",((DynamicObject)this.getModel().getValue("endperiod")).getString("id"));
                option.setVariableValue("accounttable",this.getPageCache().get("accounttableid"));
                option.setVariableValue("autoByPage","1");
                DynamicObjectCollection accountDyns = (DynamicObjectCollection) this.getModel().getValue("account");
                List<Long> accountMasterIdList = new ArrayList<>();
                List<Long> accountIdList = new ArrayList<>();
                // Master ids feed the record count and scheme lookup, plain ids feed the
                // operation. Both lists are serialized to Base64 because option variables are
                // strings.
                for (DynamicObject account : accountDyns) {
                    DynamicObject dyAct = account.getDynamicObject("fbasedataid");
                    accountMasterIdList.add(dyAct.getLong("masterid"));
                    accountIdList.add(dyAct.getLong("id"));
                }
                String account = SerializationUtils.serializeToBase64(accountMasterIdList);
                option.setVariableValue("accountmater",account);
                option.setVariableValue("account",SerializationUtils.serializeToBase64(accountIdList));


                // The data entity is serialized to the page cache and read back by getDataEntity,
                // so the background task receives a freshly deserialized object.
                String value = DataEntitySerializer.serializerToString(getModel().getDataEntity(), true, true);
                this.getPageCache().put("DataEntity",value);
                DynamicObject data = this.getDataEntity();
                //判断是否有待核销数据
                int allRecordSize = this.queryAllRecord(option);
                if(allRecordSize < 1){
                    getView().showTipNotification(ResManager.loadKDString("\u5f53\u524d\u6240\u9009\u6761\u4ef6\u6ca1\u6709\u7b26\u5408\u6761\u4ef6\u7684\u6838\u9500\u3002","ReciprocalAutoWriteOffPlugin_3",
                            "fi-gl-formplugin",  new Object[0]));
                    return;
                }
                // The button stays disabled until stopProgressBar enables it again.
                getView().setEnable(false,WRITEOFF);
                //显示进度条，后台异步执行核销，执行结果写入缓存
                getView().setVisible(true,"processlable","leftbrackets","haswriteoffcount","percent","allcount","rightbrackets");
                // The label shows the pre-counted total at once; onProgress later refreshes it
                // from the cache.
                Label label = (Label) getControl("allcount");
                label.setText(allRecordSize + "");
                // Kept in the page cache so that onProgress and removeCache can rebuild the cache
                // keys.
                this.getPageCache().put("taskId", taskId);
                // The task key holds its own value, which is the test the next attempt uses to
                // detect a running task.
                cache.put(taskId,taskId);
                cache.put(taskId+"isFinish", String.valueOf(false));
                cache.put(taskId+"haswriteoffcount","0");
                cache.put(taskId+"allcount", String.valueOf(allRecordSize));
                ITimeService timeService = (ITimeService) getView().getService(ITimeService.class);
                IUserService userService = (IUserService) getView().getService(IUserService.class);
                // The background thread receives only the class names of the view's time and user
                // services.
                option.setVariableValue("ITimeService", timeService.getClass().getName());
                option.setVariableValue("IUserService", userService.getClass().getName());
                // The background task shares this cache with onProgress. It sets isSuccess from the
                // operation result, then isFinish to true whether the operation succeeded, failed or
                // threw, so the progress handler can stop polling in every case.
                Runnable writeOffTask = new Task(new Runnable() {
                    public void run() {
                        try {
                            OperationResult res = OperationServiceHelper.executeOperate("reciprocal_writeoff","gl_reci_autowriteoff",new DynamicObject[]{data},option ) ;
                            cache.put(taskId+"isSuccess", String.valueOf(res.isSuccess()));
                        } finally {
                            cache.put(taskId+"isFinish", String.valueOf(true));
                        }
                    }
                });
                // Starting the bar makes the framework call onProgress repeatedly until
                // stopProgressBar stops it.
                GLThreadService.ayncPageLoadingTask(this.getClass().getName(), writeOffTask);
                ProgressBar bar = (ProgressBar) getView().getControl("progressbarap");
                bar.start();
                break;
            default:
                break;
        }
    }

    /**
     * Counts candidate records: filters on status 0 or 1, the organization, the book type and the
     * period range, plus a parameter object carrying the organization, the cached account table,
     * the end period and the account master ids. The data set is closed by try-with-resources
     * after counting.
     */
    private int queryAllRecord(OperateOption option) {
        List<QFilter> list = new ArrayList<>(8);
        Long orgId = Long.valueOf(option.getVariableValue("org"));
        Long bookTypeId = Long.valueOf(option.getVariableValue("booktype"));
        Long startPeriod = Long.valueOf(option.getVariableValue("startperiod"));
        Long endPeriod = Long.valueOf(option.getVariableValue("endperiod"));
        QFilter orgFilter = new QFilter("org", "=", orgId);
        QFilter bookTypeQfFilter = new QFilter("booktype", "=", bookTypeId);
        QFilter startPeriodFilter = new QFilter("period",">=", startPeriod);
        QFilter endPeriodFilter = new QFilter("period","<=", endPeriod);
        String account = option.getVariableValue("accountmater");
        // Reverses the Base64 serialization done in beforeDoOperation.
        List<Long> accountList = (List<Long>) SerializationUtils.deSerializeFromBase64(account);
        Long accountTableId = Long.valueOf(this.getPageCache().get("accounttableid"));
        List<String> lstStatus = new ArrayList<>();
        lstStatus.add("0");
        lstStatus.add("1");
        list.add(new QFilter("status", "in", lstStatus));
        list.add(orgFilter);
        list.add(bookTypeQfFilter);
        // Start and end bounds are combined into one inclusive filter: start 101 and end 103 keep
        // periods 101 through 103.
        QFilter periodFilter  = startPeriodFilter.and(endPeriodFilter);
        list.add(periodFilter);
        AcccuQueryParam param = new AcccuQueryParam().setOrgId(orgId).setAccountTableId(accountTableId).setPeriodId(endPeriod).setAccountMIdList(new HashSet<>(accountList));
        try (DataSet resultDateSet  = reciprocalService.queryAcccuDataSet(this.getClass().getName(), param, list, "id", null))
        {
            return resultDateSet.count("id",false);
        }
    }



    /**
     * 判断非空字段
     */
    private boolean notNullCheck() {
        // Checks run in field order and stop at the first failure, which is the only one reported.
        IDataModel model = this.getModel();
        IFormView view = this.getView();
        DynamicObject org = (DynamicObject)model.getValue(ORG);
        if(org == null){
            view.showTipNotification(ResManager.loadKDString("\u6838\u7b97\u7ec4\u7ec7\u4e0d\u80fd\u4e3a\u7a7a\u3002","ReciprocalAutoWriteOffPlugin_4", "fi-gl-formplugin",  new Object[0]));
            return false;
        }
        DynamicObject bookType = (DynamicObject)model.getValue(BOOK_TYPE);
        if(bookType == null){
            view.showTipNotification(ResManager.loadKDString("\u8d26\u7c3f\u7c7b\u578b\u4e0d\u80fd\u4e3a\u7a7a","ReciprocalAutoWriteOffPlugin_5",
                    "fi-gl-formplugin",  new Object[0]));
            return false;
        }
        DynamicObject startperiod = (DynamicObject)model.getValue("startperiod");
        if(startperiod == null){
            view.showTipNotification(ResManager.loadKDString("\u5f00\u59cb\u671f\u95f4\u4e0d\u80fd\u4e3a\u7a7a\u3002","ReciprocalAutoWriteOffPlugin_6",
                    "fi-gl-formplugin",  new Object[0]));
            return false;
        }
        DynamicObject endperiod = (DynamicObject)model.getValue("endperiod");

        if(endperiod == null){
            view.showTipNotification(ResManager.loadKDString("\u7ed3\u675f\u671f\u95f4\u4e0d\u80fd\u4e3a\u7a7a","ReciprocalAutoWriteOffPlugin_7",
                    "fi-gl-formplugin",  new Object[0]));
            return false;
        }
        // Compares primary keys, so an end id of 108 with a start id of 110 fails.
        if((Long)endperiod.getPkValue() < (Long)startperiod.getPkValue()){
            view.showTipNotification(ResManager.loadKDString("\u5f00\u59cb\u671f\u95f4\u4e0d\u80fd\u5927\u4e8e\u7ed3\u675f\u671f\u95f4\u3002","ReciprocalAutoWriteOffPlugin_8",
                    "fi-gl-formplugin",  new Object[0]));
            return false;
        }
        DynamicObjectCollection accounts = (DynamicObjectCollection)model.getValue("account");
        if(accounts == null || accounts.isEmpty()){
            view.showTipNotification(ResManager.loadKDString("\u79d1\u76ee\u4e0d\u80fd\u4e3a\u7a7a","ReciprocalAutoWriteOffPlugin_9",
                    "fi-gl-formplugin",  new Object[0]));
            return false;
        }
        // accountMap is a field: it is cleared first, so the no-scheme message names only the
        // accounts selected now.
        accountMap.clear();
        this.putAccountMap(accounts);
        return true;
    }
    /**
     * Throws if any selected entry's base data is gone, which aborts the operation. Entries are
     * keyed by base-data id, so a duplicate selection yields one name.
     */
    private void putAccountMap( DynamicObjectCollection accounts) {
        for(DynamicObject account : accounts){
            if(account.getDynamicObject("fbasedataid") == null){
                throw new KDBizException(ResManager.loadKDString("\u5b58\u5728\u5df2\u88ab\u5220\u9664\u7684\u79d1\u76ee\uff0c\u8bf7\u5173\u95ed\u754c\u9762\u91cd\u65b0\u6253\u5f00\u518d\u64cd\u4f5c\u3002",
                        "ReciprocalAutoWriteOffPlugin_13", "fi-gl-formplugin",  new Object[0]));
            }
            accountMap.put(account.getLong("fbasedataid_id"),account.getDynamicObject("fbasedataid").getString("name"));
        }
    }
    /**
     * Any enabled scheme visible to the organization whose account table matches the cached one;
     * queryOne gives null when none exists.
     */
    private DynamicObject queryDefaultScheme(){
        Long orgid = ((DynamicObject)this.getModel().getValue(ORG)).getLong("id");
        DynamicObject scheme = QueryServiceHelper.queryOne("gl_reciprocal_scheme",
                select_fileds,
                new QFilter[]{BaseDataServiceHelper.getBaseDataFilter("gl_reciprocal_scheme",orgid),
                        new QFilter("enable", "=", "1"),
                        new QFilter("accounttable","=",Long.valueOf(this.getPageCache().get("accounttableid")))
                });
        return scheme;
    }
    /**
     * First searches schemes for the selected accounts' master ids, then repeats the search with
     * no account restriction when nothing is found. Both calls pass "2" unchanged.
     */
    private DynamicObject[] querySchemes(){
        Long orgid = ((DynamicObject)this.getModel().getValue(ORG)).getLong("id");
        DynamicObjectCollection acountDyns = (DynamicObjectCollection)this.getModel().getValue("account");
        List<Long> accountMasterIdList = new ArrayList<>();
        for(DynamicObject dyn : acountDyns){
            accountMasterIdList.add(dyn.getLong("fbasedataid.masterid"));
        }
        Long accountTableId =  Long.valueOf(this.getPageCache().get("accounttableid"));
        DynamicObject[] schemeDynamicObjects = ReciprocalUtils.querySchemes(orgid,accountTableId,accountMasterIdList, null,"2");
        if(schemeDynamicObjects==null||schemeDynamicObjects.length==0){
            schemeDynamicObjects = ReciprocalUtils.querySchemes(orgid,accountTableId,null, null,"2");
        }
        return schemeDynamicObjects;
    }

    /**
     * Called on each progress tick. It copies the counts from the cache to the labels and, once
     * isFinish is true, reports the outcome and stops the bar. Boolean.parseBoolean gives false
     * for a missing key, so polling goes on until the flag is written.
     */
    @Override
    public void onProgress(ProgressEvent progressEvent) {
        Boolean isFinish = Boolean.parseBoolean(cache.get(this.getPageCache().get("taskId")+"isFinish"));
        String taskId = this.getPageCache().get("taskId");
        Label hasWriteOffCountLabel =  (Label) getControl("haswriteoffcount");
        Label allCountLabel = (Label) getControl("allcount");
        hasWriteOffCountLabel.setText(cache.get(taskId+"haswriteoffcount"));
        allCountLabel.setText(cache.get(taskId+"allcount"));
        if(isFinish){
            // A task that threw sets isFinish without ever setting isSuccess, which parses as
            // false and leads to the error branch.
            boolean isSuccess = Boolean.parseBoolean(cache.get(this.getPageCache().get("taskId")+"isSuccess"));
            if(isSuccess){
                // Success with a count of 0, the value beforeDoOperation seeded, gives a tip
                // instead of a success message.
                int count = Integer.parseInt(cache.get(taskId+"haswriteoffcount"));
                if(count > 0){
                    getView().showSuccessNotification(ResManager.loadKDString("\u6838\u9500\u6210\u529f\u3002","ReciprocalAutoWriteOffPlugin_10",
                            "fi-gl-formplugin",  new Object[0]));
                }else{
                    getView().showTipNotification(ResManager.loadKDString("\u5f53\u524d\u6240\u9009\u6761\u4ef6\u6ca1\u6709\u7b26\u5408\u6761\u4ef6\u7684\u6838\u9500\u6570\u636e\u3002","ReciprocalAutoWriteOffPlugin_11", "fi-gl-formplugin",  new Object[0]));
                }
            }else{
                String errMsg = cache.get(taskId+"errMsg");
                String errorResult = ResManager.loadKDString("\u6838\u9500\u5931\u8d25\u3002","ReciprocalAutoWriteOffPlugin_12",
                        "fi-gl-formplugin",  new Object[0]);
                if(!StringUtils.isEmpty(errMsg)){
                    errorResult = errorResult + errMsg;
                    // errMsg is removed here because removeCache does not clear that key.
                    cache.remove(taskId+"errMsg");
                }
                getView().showErrorNotification(errorResult);
            }
            //将进度条关闭
            this.stopProgressBar();

        }
    }
    /**
     * Order: stop polling, drop the task's cache keys, enable the button again, reset both labels
     * to "0" and hide the progress labels.
     */
    private void stopProgressBar(){
        ProgressBar bar = (ProgressBar) getView().getControl("progressbarap");
        bar.stop();
        removeCache();
        getView().setEnable(true,WRITEOFF);
        Label hasWriteOffCountLabel =  (Label) getControl("haswriteoffcount");
        Label allCountLabel = (Label) getControl("allcount");
        hasWriteOffCountLabel.setText("0");
        allCountLabel.setText("0");
        getView().setVisible(false,"processlable","leftbrackets","haswriteoffcount","percent","allcount","rightbrackets");
    }

    /**
     * 删除缓存
     */
    private void removeCache(){
        // Removes the keys beforeDoOperation created, then the page's task id, which frees the
        // organization and book type pair for another run.
        String  taskId = this.getPageCache().get("taskId");
        cache.remove(taskId);
        cache.remove(taskId+"isFinish");
        cache.remove(taskId+"isSuccess");
        cache.remove(taskId+"haswriteoffcount");
        cache.remove(taskId+"allcount");
        this.getPageCache().remove("taskId");
    }
    /**
     * Rebuilds the form's data entity from the string beforeDoOperation stored, using the model's
     * entity type; returns null when nothing is stored.
     */
    private DynamicObject getDataEntity() {
        String value = this.getPageCache().get("DataEntity");
        if(!StringUtils.isBlank(value)){
            return (DynamicObject) DataEntitySerializer.deSerializerFromString(value, this.getModel().getDataEntityType());
        }
        return null;
    }
}
