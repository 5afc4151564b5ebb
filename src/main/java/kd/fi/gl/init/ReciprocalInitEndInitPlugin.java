/*
 * Drives a dialog that ends, or reverses the end of, initialization for reciprocal accounts of one
 * account book. On creation it fills an entry grid with accounts and periods. The custom parameter
 * needEndInit chooses the source: the reciprocal service in end-init mode, or gl_reci_init_state
 * rows already ended in reverse mode. Confirming starts a progress bar and runs the
 * gl_initacccurrent operation on the selected rows in a background thread, ten at a time. The
 * thread reports through shared keys, which onProgress polls to update the loading text. At the
 * end onProgress either returns success to the parent or reloads the grid and shows the merged
 * operation result.
 */
package kd.fi.gl.init;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.LongProp;
import kd.bos.ext.fi.entity.property.AccountProp;
import kd.bos.ext.fi.thread.TaskType;
import kd.bos.ext.fi.thread.ThreadService;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.fi.bd.model.schema.property.BaseDataProp;
import kd.fi.gl.accsys.AccountBookInfo;
import kd.fi.gl.business.GLServiceFactory;
import kd.fi.gl.cache.CacheHelper;
import kd.fi.gl.cache.CacheModule;
import kd.fi.gl.cache.DistributeCache;
import kd.fi.gl.interfaces.service.reciprocal.IReciprocalService;
import kd.fi.gl.util.GLUtil;

public class ReciprocalInitEndInitPlugin extends AbstractFormPlugin implements ProgresssListener {
    //批量结束初始化在页面缓存中的key
    public static final String BATCHENDINIT = "batchEndInit";
    /**
     * Page cache keys shared between the background run and onProgress: IS_FINISH marks the end of
     * a run, IS_SUCCESS whether every batch succeeded, and TOTAL_COUNT holds the number of
     * selected rows.
     */
    public static final String IS_FINISH = "batchEndInitisFinish";
    public static final String IS_SUCCESS = "batchEndInitisSuccess";
    public static final String TOTAL_COUNT = "batchEndInittotalCount";

    /**
     * Distributed cache holding the running count of processed rows under finishedCountKey();
     * executeOperate writes it after each batch and onProgress reads it.
     */
    private DistributeCache cache = CacheHelper.getDistributeCache(CacheModule.reciEndInit);

    private static final String ENDINITPERIOD = "endinitperiod";
    /**
     * Operation keys passed to OperationServiceHelper: ENDINIT ends initialization and ANTIENDINIT
     * reverses it.
     */
    private static final String ANTIENDINIT = "antiendinit";
    private static final String ENDINIT = "endinit";

    private static final String BTNOK = "btnok";
    private static final String ENTRYENTITY = "entryentity";
    public static final String PROGRESSBARAP = "progressbarap";

    private static final IReciprocalService reciprocalService = GLServiceFactory.getService(IReciprocalService.class);
    private static final Log logger = LogFactory.getLog(ReciprocalInitEndInitPlugin.class);

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        IDataModel model = getModel();
        FormShowParameter param = this.getView().getFormShowParameter();
        /*
        账簿、科目表
         */

        Long bookId = (Long) param.getCustomParam("book");
        model.setValue("book", bookId);
        Long acctTblId = (Long) param.getCustomParam("accounttable");
        model.setValue("accounttable", acctTblId);
        AccountBookInfo accountBookInfo = new AccountBookInfo(bookId);
        // The book info is cached serialized so click can recover it through getAccountBookCache;
        // without it, confirming stops with the no-book message.
        this.getPageCache().put("book", GLUtil.toSerializedString(accountBookInfo));

        /*
        往来科目分录数据源
         */
        refreshEntryEntity(param,accountBookInfo,acctTblId);

    }



    /**
     * Rebuilds the grid with one row per distinct account, holding the account and its end-init
     * period. Ids are collected first so that accounts and periods are each loaded with one query
     * rather than one per row; both sources are read through the columns id and endinitperiod.
     */
    private void refreshEntryEntity(FormShowParameter param, AccountBookInfo accountBookInfo, Long accountTblId) {
        IFormView view = this.getView();
        Boolean needEndInit = (Boolean)param.getCustomParam("needEndInit");

        IDataModel model = getModel();

        // Init mode is closed in the finally block, so it ends on every path, including the early
        // returns.
        model.beginInit();
        DataSet endInitDt = null;
        if (needEndInit){
            endInitDt = reciprocalService.queryNeedEndInitByBookInfo(accountBookInfo, accountTblId,null,true);
        }else {

            // Reverse mode lists accounts whose state row for this org, book type and account
            // table is ended (isendinit = 1), minus the account ids returned by
            // queryAccountTableRefIds.
            QFilter orgFilter = new QFilter("org", "=",accountBookInfo.getOrgId());
            QFilter bookTypeFilter = new QFilter("booktype", "=",accountBookInfo.getBookTypeId());
            QFilter accountTableFilter = new QFilter("accounttable", "=",accountBookInfo.getAccountTableId());
            QFilter stateFilter = new QFilter("isendinit", "=","1");
            // 查询出科目表的科目的id
            Set<Long> tableRefEndInitAcctIds = reciprocalService.queryAccountTableRefIds(accountBookInfo.getOrgId(),
                    accountBookInfo.getBookTypeId(),accountBookInfo.getAccountTableId(),null);
            QFilter tabelRefFilter = new QFilter("account","not in",tableRefEndInitAcctIds);
            // Aliasing account as id lets the loop below read the same column name as the service
            // result.
            endInitDt = QueryServiceHelper.queryDataSet(this.getClass().getName(),"gl_reci_init_state",
                    "account id, endinitperiod",
                    new QFilter[]{orgFilter, bookTypeFilter, accountTableFilter, stateFilter,tabelRefFilter},null);
        }
        try {
            // With no data set the existing rows stay in place, and the finally block still ends
            // init and refreshes the grid.
            if(endInitDt == null) {
                return;
            }
            model.deleteEntryData(ENTRYENTITY);

            // Values start as null and are filled by setDynamicObjectById; an id it cannot load
            // keeps a null value.
            Map<Long, DynamicObject> acctIds = new HashMap<>(32), periodIds = new HashMap<>(32);

            Map<Long, Long> acctToPeriod = new HashMap<>(32);
            // The current period is loaded even when no row refers to it, because end-init mode
            // uses it as the default period.
            periodIds.put(accountBookInfo.getCurPeriodId(), null);
            for (Row row : endInitDt) {
                Long acctId = row.getLong("id");
                Long endInitPeriodId = row.getLong(ENDINITPERIOD);
                acctIds.put(acctId, null);
                periodIds.put(endInitPeriodId, null);
                // A duplicate account id keeps the period of its last row, so each account yields
                // exactly one grid row.
                acctToPeriod.put(acctId, endInitPeriodId);
            }
            //加载科目和期间数据
            setDynamicObjectById("bd_accountview", "id,name,fullname,number,longnumber,masterid", acctIds);
            setDynamicObjectById("bd_period", "id,name,number,periodyear", periodIds);

            int count = acctToPeriod.size();
            // With no accounts the grid is left empty, since its rows were already deleted above.
            if (count == 0) {
                return;
            }else {
                this.getModel().batchCreateNewEntryRow(ENTRYENTITY, count);
            }

            int index = 0;
            // Rows follow the iteration order of the HashMap acctToPeriod, not the order of the
            // query.
            for (Map.Entry<Long, Long> entry : acctToPeriod.entrySet()) {
                // An account that failed to load leaves its account cell empty.
                if (Objects.nonNull(acctIds.get(entry.getKey()))){
                    model.setValue("account", acctIds.get(entry.getKey()), index);
                }
                // 开始初始化, 左侧的期间可以输入
                if (needEndInit){
                    // In end-init mode the period cell is editable and defaults to the book's
                    // current period; a stored endinitperiod below replaces that default.
                    view.setEnable(needEndInit, index, "period");
                    model.setValue("period",periodIds.get(accountBookInfo.getCurPeriodId()), index);
                }
                Long endInitPeriodId = entry.getValue();
                if (endInitPeriodId != null){
                    model.setValue("period", periodIds.get(endInitPeriodId), index);
                }
                index++;
            }
        }finally {
            if (endInitDt != null) {
                endInitDt.close();
            }
            model.endInit();
            this.getView().updateView(ENTRYENTITY);
        }
    }
    /**
     * Loads the given entity for all map keys in one query and stores each loaded object back as
     * the value of its id.
     */
    private void setDynamicObjectById(String entityName, String selectProperties, Map<Long, DynamicObject> dynIdMap) {
        QFilter filter = new QFilter("id", "in", dynIdMap.keySet());
        DynamicObject[] dyns = BusinessDataServiceHelper.load(entityName, selectProperties, filter.toArray());
        for (DynamicObject dyn : dyns) {
            dynIdMap.put(dyn.getLong("id"), dyn);
        }
    }
    /*
    数据加载完成后选中左侧的科目
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        FormShowParameter param = this.getView().getFormShowParameter();
        Object oAcct = param.getCustomParam("account");
        // Without the account parameter the value 0 is compared, so a row is selected only if its
        // account id equals 0.
        Long acct = oAcct!=null?Long.valueOf(oAcct.toString()):0L;
        EntryGrid entryGrid = this.getView().getControl(ENTRYENTITY);
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity(ENTRYENTITY);
        for (int i = 0; i < entryEntity.size(); i++) {
            DynamicObject dyObj = entryEntity.get(i);
            // Only the first matching row is selected.
            if(acct.equals(dyObj.get("account.id"))) {
                entryGrid.selectRows(i);
                break;
            }
        }
    }
    /**
     * Registers the confirm button and hooks this plugin to the progress bar, whose ticks call
     * onProgress while a run is active.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(BTNOK);
        ProgressBar bar = this.getView().getControl(PROGRESSBARAP);
        bar.addProgressListener(this);
    }
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control ctrl = (Control)evt.getSource();
        String key = ctrl.getKey();
        if(BTNOK.equals(key)){
            EntryGrid entry =  this.getView().getControl(ENTRYENTITY);
            int[] selectedIndex = entry.getSelectRows();

            if(selectedIndex.length == 0){
                this.getView().showErrorNotification(ResManager.loadKDString("请选择数据。", "ReciprocalInitEndInitPlugin_0", "fi-gl-formplugin", new Object[0]));
                return;
            }
            FormShowParameter param = this.getView().getFormShowParameter();
            // The mode read here is the same one used to fill the grid, so the operation matches
            // the listed rows.
            Boolean needEndInit = (Boolean)param.getCustomParam("needEndInit");

            AccountBookInfo accountBookInfo = getAccountBookCache();
            if (null == accountBookInfo){
                this.getView().showErrorNotification(ResManager.loadKDString("无账簿信息。", "ReciprocalInitEndInitPlugin_11", "fi-gl-formplugin", new Object[0]));
                return;
            }
            //开启进度条
            ProgressBar bar = this.getControl(PROGRESSBARAP);
            bar.start();

            // The total is stored before the thread starts, so onProgress can compute a percentage
            // from its first tick.
            this.getPageCache().put(TOTAL_COUNT,String.valueOf(selectedIndex.length));
            // A run that failed leaves the dialog open with its flags and counter: they are
            // cleared so that onProgress waits for this run.
            this.getPageCache().remove(IS_FINISH);
            this.getPageCache().remove(IS_SUCCESS);
            cache.remove(finishedCountKey());

            // The lambda captures the selected indexes and the mode; the rows themselves are read
            // from the grid model by these indexes inside the thread.
            ThreadService.execute(() -> {
                // The thread works on a book info rebuilt from its id, which is also written back
                // to the page cache.
                AccountBookInfo  acctBook = this.updateAccountBookInfoCache(accountBookInfo);
                if(needEndInit){
                    handleEndInit(acctBook, selectedIndex);
                } else {
                    handleAntiEndInit(acctBook, selectedIndex);
                }

            }, TaskType.GL_ACCOUNT_CURRENT_END_INIT);


        }
    }
    /**
     *
     * @param accountBookInfo 账簿信息
     * @param selectedIndex 选择的行
     *
     */
    public void handleEndInit(AccountBookInfo accountBookInfo, int[] selectedIndex){
        executeOperate(accountBookInfo,selectedIndex,ENDINIT);
    }
    private void handleAntiEndInit(AccountBookInfo accountBookInfo, int[] selectedIndex){
        executeOperate(accountBookInfo,selectedIndex,ANTIENDINIT);
    }
    /**
     * Wraps each selected row in a gl_initacccurrent object keyed by its account id, sends the
     * objects to the operation service ten at a time, and merges every batch result into one.
     */
    private void executeOperate(AccountBookInfo accountBookInfo, int[] selectedIndex, String operationKey) {
        int size = selectedIndex.length;
        if (ENDINIT.equals(operationKey)) {
            // The first loading text shows the row count with 0 done and 0%.
            this.getView().showLoading(new LocaleString(String.format(ResManager.loadKDString("结束初始化往来科目:%1$s,已完成:%2$s,进度:%3$s%%",
                    "ReciprocalInitEndInitPlugin_14", "fi-gl-formplugin", new Object[0]), size, 0, 0)));
        } else {
            this.getView().showLoading(new LocaleString(String.format(ResManager.loadKDString("反结束初始化往来科目:%1$s,已完成:%2$s,进度:%3$s%%",
                    "ReciprocalInitEndInitPlugin_15", "fi-gl-formplugin", new Object[0]), size, 0, 0)));
        }
        IDataModel model = getModel();
        //构造操作用的临时实体类型
        IDataEntityType dataEntityType = BusinessDataServiceHelper.newDynamicObject("gl_initacccurrent").getDataEntityType();
        // The objects sent use a minimal type named gl_initacccurrent with an id primary key, an
        // account and a period; only its display name is taken from the real entity.
        MainEntityType mainEntityType = new MainEntityType();
        mainEntityType.setName("gl_initacccurrent");
        mainEntityType.setDisplayName(dataEntityType.getDisplayName());
        LongProp pkProp = new LongProp();
        pkProp.setPrimaryKey(true);
        pkProp.setName("id");
        mainEntityType.registerSimpleProperty(pkProp);

        //表头往来科目
        mainEntityType.registerProperty("account", AccountProp.class,null,false);
        //期间
        mainEntityType.registerProperty("period", BaseDataProp.class,null,false);

        List<DynamicObject> reciprocalInitStates = new ArrayList<>(size);
        OperationResult operationResultAll = new OperationResult();

        int finishSize = 0;
        //每次调用服务端的分批数量
        int batchSize = 10;
        for (int j = 0; j < size; j++) {
            finishSize++;
            DynamicObject rowEntity = model.getEntryRowEntity(ENTRYENTITY, selectedIndex[j]);
            DynamicObject reciprocalInitState = (DynamicObject) mainEntityType.createInstance();
            DynamicObject dynAcct = rowEntity.getDynamicObject("account");
            // The account id serves as primary key, which onProgress relies on when it maps
            // success ids back to account numbers.
            reciprocalInitState.set("id", dynAcct.getLong("id"));
            reciprocalInitState.set("account", dynAcct);
            reciprocalInitState.set("period", rowEntity.getDynamicObject("period"));

            reciprocalInitStates.add(reciprocalInitState);

            // The list is cleared after each call, so its size reaches ten once per full batch,
            // and the last index flushes the remainder. For 23 rows, calls happen at j = 9, 19 and
            // 22 with 10, 10 and 3 objects.
            if(reciprocalInitStates.size() % batchSize == 0 || (j == size - 1)){

                OperateOption operateOption = OperateOption.create();
                // The org, the book type and the finished-count key reach the operation as option
                // variables.
                operateOption.setVariableValue("org",String.valueOf(accountBookInfo.getOrgId()));
                operateOption.setVariableValue("bookstype", String.valueOf(accountBookInfo.getBookTypeId()));
                //前台缓存
                operateOption.setVariableValue("finishedCountKey", finishedCountKey());
                OperationResult operationResult = OperationServiceHelper.executeOperate(operationKey, "gl_initacccurrent", reciprocalInitStates.toArray(new DynamicObject[0]), operateOption);

                // Once any batch fails, the overall flag stays false, because it is only
                // overwritten while still true.
                if (operationResultAll.isSuccess()) {
                    operationResultAll.setSuccess(operationResult.isSuccess());
                }
                operationResultAll.mergeOperateResult(operationResult);
                reciprocalInitStates.clear();

                // The value stored is the number of rows processed so far, for example 10, 20 and
                // then 23 for 23 rows.
                cache.put(finishedCountKey(), String.valueOf(finishSize));
            }
        }
        // The finish flag is written last: onProgress may poll at any moment and acts on the
        // other keys as soon as it sees it.
        if (operationResultAll.isSuccess()) {
            this.getPageCache().put(IS_SUCCESS,"true");
            this.getPageCache().put(IS_FINISH,"true");
        }
        else {
            this.getPageCache().put(IS_SUCCESS,"false");
            // On failure the book info and the merged result are stored serialized, so onProgress
            // can rebuild the grid and show the result.
            this.getView().getPageCache().put("accountBookInfo", SerializationUtils.serializeToBase64(accountBookInfo));
            this.getView().getPageCache().put("operationResultAll", SerializationUtils.serializeToBase64(operationResultAll));
            this.getPageCache().put(IS_FINISH, "true");
        }
    }
    /**
     * The key includes the page id, so separate dialogs keep separate counts in the shared
     * distributed cache.
     */
    private String finishedCountKey() {
        return this.getView().getPageId()+"finishedCount";
    }
    @Override
    public void onProgress(ProgressEvent progressEvent) {
        // Missing cache values read as 0 and missing flags as false, so a poll before the run
        // writes anything changes nothing.
        int totalCount = StringUtils.isEmpty(this.getPageCache().get(TOTAL_COUNT))?0:Integer.parseInt(this.getPageCache().get(TOTAL_COUNT));
        int finishedCount = StringUtils.isEmpty(cache.get(finishedCountKey()))?0: Integer.parseInt(cache.get(finishedCountKey()));
        boolean isFinish = Boolean.parseBoolean(this.getPageCache().get(IS_FINISH));
        boolean isSuccess = Boolean.parseBoolean(this.getPageCache().get(IS_SUCCESS));

        ProgressBar bar = this.getControl(PROGRESSBARAP);
        if(isFinish){
            bar.stop();
            if(isSuccess){
                this.getView().hideLoading();
                // On full success the parent receives success and the dialog closes.
                this.getView().returnDataToParent("success");
                this.getView().close();
            } else {
                this.getView().hideLoading(true);

                try {
                    FormShowParameter param = this.getView().getFormShowParameter();
                    Long accountTableId = (Long)param.getCustomParam("accounttable");
                    AccountBookInfo accountBookInfo = (AccountBookInfo) SerializationUtils
                            .deSerializeFromBase64(this.getView().getPageCache().get("accountBookInfo"));
                    OperationResult operationResultAll = (OperationResult) SerializationUtils
                            .deSerializeFromBase64(this.getView().getPageCache().get("operationResultAll"));

                    // The grid is rebuilt from the book info saved by the run.
                    refreshEntryEntity(param,accountBookInfo,accountTableId);
                    // Success ids are account ids, since executeOperate keys each object by its
                    // account. They are mapped to account numbers and set as bill numbers, so the
                    // result dialog can name each account.
                    List<Object> successPkIds = operationResultAll.getSuccessPkIds();
                    if(!successPkIds.isEmpty()){
                        Map<Long, String> acctIdNumMap = new HashMap<>(successPkIds.size());
                        DataSet acctDt = QueryServiceHelper.queryDataSet(this.getClass().getName(),"bd_accountview","id, number",
                                new QFilter[]{new QFilter("id", "in", successPkIds)}, null);
                        acctDt.forEach(a -> acctIdNumMap.put(a.getLong("id"), a.getString("number")));
                        acctDt.close();
                        Map<Object, String> billNos = new HashMap<>(successPkIds.size());
                        for (Object successPkId : successPkIds) {
                            // An id whose account was not found maps to null.
                            billNos.put(successPkId,acctIdNumMap.get(successPkId));
                        }
                        operationResultAll.setBillNos(billNos);
                    }


                    this.getView().showOperationResult(operationResultAll);

                } catch (Exception e){
                    // Any failure while building the result report is logged, and the dialog
                    // closes.
                    logger.error(e);
                    this.getView().close();
                }

            }
        } else if (totalCount != 0){
            // Integer percentage, for example 7 of 23 gives 700 / 23 = 30.
            int progress = finishedCount * 100 / totalCount;
            // At 100% the text is left unchanged until the finish flag is seen.
            if (progress < 100) {
                this.getView().showLoading(new LocaleString(String.format(ResManager.loadKDString("结束初始化往来科目:%1$s,已完成:%2$s,进度:%3$s%%", "AccountviewEdit_27", "fi-bd-formplugin", new Object[0]), totalCount, finishedCount, progress)));
            }
        }
    }



    /**
     * Replaces the given book info with one built from the same id and caches it under book for
     * later calls.
     */
    private AccountBookInfo updateAccountBookInfoCache(AccountBookInfo accountBookInfo) {
        accountBookInfo = new AccountBookInfo(accountBookInfo.getId());
        this.getPageCache().put("book", GLUtil.toSerializedString(accountBookInfo));
        return accountBookInfo;
    }
    /**
     * Returns null when no book was cached, which click reports as an error.
     */
    private AccountBookInfo getAccountBookCache() {
        String book = this.getPageCache().get("book");
        if(book != null) {
            return (AccountBookInfo) GLUtil.fromSerializedString(book);
        } else {
            return null;
        }
    }

}
