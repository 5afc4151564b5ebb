/*
 * Manages the list of reciprocal (往来) opening-balance records of gl_initacccurrent for one
 * organization, book type and account table. filterContainerInit chooses those three values,
 * stores them in the page cache and calls initData, which caches the serialized book and fills the
 * header account, period and currency. setFilter then narrows the list by those header values and
 * sets which toolbar items are enabled, while propertyChanged keeps account, period and currency
 * consistent and refreshes the list. Toolbar clicks open the end or reverse initialization dialog,
 * import dimension balances for one account or for all, export everything or delete everything,
 * and risky actions go through confirmCallBack first. Most paths call getAccountBookCache, which
 * throws until initData has stored "book".
 */
package kd.fi.gl.init;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.JoinType;
import kd.bos.algo.Row;
import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.exception.KDBizException;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.FlexEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.util.StringUtils;
import kd.fi.bd.business.BDGLServiceFactory;
import kd.fi.bd.interfaces.service.IAccountReciVersionService;
import kd.fi.bd.vo.AccCheckAccountInfo;
import kd.fi.gl.accountref.utils.BalanceTransferUtils;
import kd.fi.gl.accsys.AccSysUtil;
import kd.fi.gl.accsys.AccountBookInfo;
import kd.fi.gl.business.GLServiceFactory;
import kd.fi.gl.business.service.PeriodService;
import kd.fi.gl.constant.GLField;
import kd.fi.gl.interfaces.service.reciprocal.IReciprocalService;
import kd.fi.gl.reciprocal.vo.AcccuSegParam;
import kd.fi.gl.util.AssgrpDetailF7Handler;
import kd.fi.gl.util.GLUtil;
import kd.fi.gl.util.PermissonType;

/**
 * Acts as its own F7 listener for the account, end-init period and currency fields, while the
 * assist-group flex field gets a separate anonymous listener in registerListener.
 */
public class ReciprocalInitListPlugin extends AbstractListPlugin implements BeforeF7SelectListener {
   /**
    * Used both as the custom parameter passed to the end-init dialog and as the page-cache key
    * that closedCallBack reads to choose the "end" or "reverse" wording of its success message.
    */
   private static final String NEED_END_INIT = "needEndInit";
   private static final String ANTIENDINIT = "antiendinit";
   private static final String ENDINIT = "endinit";
   private static final String DIFFDISPLAY = "diffdisplay";
   private static final String IMPORTBAL = "importbal";
   private static final String IMPORTBALALL = "importbalall";
   /**
    * Serves as a toolbar item key, as a page-cache key and as the value stored under that key;
    * setFilter treats the stored value as the signal to drop its filters for an export of every
    * row.
    */
   private static final String EXPORTDATAALL = "exportdataall";
   private static final String DELETEALL = "deleteall";
   /**
    * Operation that export-all invokes; beforeDoOperation leaves the export flag in place only for
    * this operation, so the setFilter it triggers still sees the flag.
    */
   private static final String EXPORTLIST = "exportlist";
   /**
    * Static service shared by every plugin instance, used to list the reciprocal check accounts
    * and their version validity ranges for an organization and account table.
    */
   private static IAccountReciVersionService reciVersionService = BDGLServiceFactory.getService(IAccountReciVersionService.class);
   /**
    * Static reciprocal service shared by every instance; it supplies account-version ids,
    * init-state queries and the sets of account-table reference ids used to exclude accounts.
    */
   private static final IReciprocalService reciprocalService = GLServiceFactory.getService(IReciprocalService.class);

   @Override
   public void registerListener(EventObject e) {
      super.registerListener(e);
      // addBeforeF7Select casts each control to BasedataEdit, so every name listed here has to be
      // a basedata field; the events reach beforeF7Select below.
      this.addBeforeF7Select(new String[]{"account", "endinitperiod", "currency"});
      this.addItemClickListeners(new String[]{IMPORTBAL, EXPORTDATAALL, DELETEALL});
      // The assist-group field is a flex field, so it cannot go through addBeforeF7Select and gets
      // its own listener instead.
      FlexEdit flex = (FlexEdit)this.getControl("assgrp");
      flex.registerBeforeF7SelectListener(new BeforeF7SelectListener() {
         @Override
         public void beforeF7Select(BeforeF7SelectEvent e) {
            // A new handler is built on every F7 open from the current model, so it sees whatever
            // account and dimension values are in the header at that moment.
            AssgrpDetailF7Handler handler = new AssgrpDetailF7Handler(ReciprocalInitListPlugin.this.getModel());
            handler.handleAssgrpDetail(e);
         }
      });
   }

   @Override
   public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
      // After a search, checks that the chosen book type is still offered for the chosen
      // organization and replaces it with the first offered one when it is not.
      super.filterContainerSearchClick(args);
      Map<String, List<Map<String, List<Object>>>> filValues = args.getFilterValues();
      List<Map<String, List<Object>>> customFils = filValues.get("customfilter");
      // Does nothing when the search carries no custom filters.
      if (customFils != null && customFils.size() != 0) {
         boolean isClear = true;
         // The organization is read from the custom filter; without one the book type cannot be
         // checked, so the method stops.
         Long orgId = GLUtil.getCustomFilterId(this.getView(), "org.id");
         if (null == orgId) {
            return;
         }

         // Book types available for this organization, used both to check the current value and to
         // pick a replacement.
         List<ComboItem> comboItems = AccSysUtil.getBookTypeComboByOrg(orgId);
         Long bookTypeId = 0L;
         Long accountTableId = 0L;
         for (Map<String, List<Object>> map : customFils) {
            // Each custom-filter entry is a map whose "FieldName" and "Value" lists describe one
            // column; only the book type column is handled.
            String fieldName = (String)map.get("FieldName").get(0);
            List<Object> val = map.get("Value");
            if (!"booktype.id".equals(fieldName)) {
               continue;
            }

            // An empty or blank book type ends the loop and leaves the filter as it is.
            if (Objects.isNull(val) || val.isEmpty() || val.get(0).equals("")) {
               break;
            }

            // keep the selected book type only if the organization still offers it
            for (ComboItem ci : comboItems) {
               if (ci.getValue().equals(val.get(0).toString())) {
                  isClear = false;
                  break;
               }
            }

            // Example: the organization offers types 101 and 102 while the filter holds 205, so
            // the value list becomes ["101"] and "booktype" in the page cache becomes 101. With no
            // types offered the value becomes "" so the filter stays blank.
            if (isClear) {
               // The value list is edited in place, so the replacement is what the search itself
               // goes on to use.
               val.clear();
               if (comboItems.size() > 0) {
                  String value = comboItems.get(0).getValue();
                  val.add(value);
                  this.setPageCache("booktype", value);
                  bookTypeId = Long.parseLong(value);
               } else {
                  val.add("");
               }
            }
         }

         if (!bookTypeId.equals(0L) && !accountTableId.equals(0L)) {
            this.initData(orgId, bookTypeId, accountTableId);
         }
      }
   }

   @Override
   public void itemClick(ItemClickEvent evt) {
      super.itemClick(evt);
      String key = evt.getItemKey();
      switch(key) {
      case ENDINIT:
         this.showEndInitForm(true);
         break;
      case ANTIENDINIT:
         this.showEndInitForm(false);
         break;
      case IMPORTBAL:
         // When records already exist for the selected account, assist group and currency, the
         // user must confirm first because the import replaces them; confirmCallBack then calls
         // importBalance.
         if (this.checkHasInitData(key)) {
            this.showConfirm(key);
         } else {
            this.importBalance();
         }
         break;
      case IMPORTBALALL:
         // Same as single import, but checkHasInitData scans every account that still needs ending
         // and stops at the first one that already has records.
         if (this.checkHasInitData(key)) {
            this.showConfirm(key);
         } else {
            this.importBalanceAll();
         }
         break;
      case EXPORTDATAALL:
         if (EXPORTDATAALL.equals(key)) {
            // Sets the flag before invoking the export, because that export refreshes the list
            // through setFilter, which reads the flag to drop filters and select all rows.
            this.keyExportDataAllCache(true, EXPORTDATAALL);
            this.getView().invokeOperation(EXPORTLIST);
         }

         // Returns instead of breaking so the flag-clearing step at the end of the method does not
         // undo the flag just set.
         return;
      case DELETEALL:
         // Deleting everything runs only after an OK/Cancel confirmation; the callback id
         // DELETEALL makes confirmCallBack call deleteAllReciInit.
         this.getView().showConfirm(ResManager.loadKDString("已发生核销的初始化记录会自动反核销，确认全部删除？", "ReciprocalInitListPlugin_0", "fi-gl-formplugin", new Object[0]), MessageBoxOptions.OKCancel, new ConfirmCallBackListener(DELETEALL, this));
         break;
      default:
         break;
      }

      if (!EXPORTDATAALL.equals(key)) {
         // Storing null removes any export flag left by an earlier export-all.
         this.keyExportDataAllCache(true, null);
      }

   }

   /**
    * Deletes, in one batch, every record of the model's organization and book type except those on
    * accounts listed by endInitAccount, then refreshes the list.
    */
   private void deleteAllReciInit() {
      DynamicObject[] loadData = this.getInitAllAccount();
      OperationResult operationResult = OperationServiceHelper.executeOperate("delete", "gl_initacccurrent", loadData, OperateOption.create());
      // When the batch holds exactly one bill, the message is replaced by a plain success or
      // failure text, judged by whether that single id is among the successful ids.
      if (operationResult.getBillCount() == 1) {
         if (operationResult.getSuccessPkIds().size() == 1) {
            operationResult.setMessage(ResManager.loadKDString("删除成功。", "ReciprocalInitListPlugin_27", "fi-gl-formplugin", new Object[0]));
         } else {
            operationResult.setMessage(ResManager.loadKDString("删除失败。", "ReciprocalInitListPlugin_28", "fi-gl-formplugin", new Object[0]));
         }
      }

      // A result is shown only when at least one bill was processed; with nothing to delete the
      // list is still refreshed but no message appears.
      if (operationResult.getBillCount() > 0) {
         this.getView().showOperationResult(operationResult);
      }

      this.getView().invokeOperation("refresh");
   }

   @Override
   public void beforeDoOperation(BeforeDoOperationEventArgs args) {
      AbstractOperate source = (AbstractOperate)args.getSource();
      String operateKey = source.getOperateKey();
      if (!EXPORTLIST.equals(operateKey)) {
         this.keyExportDataAllCache(true, null);
      }

      switch(operateKey) {
      case "modify":
         ListSelectedRowCollection data = args.getListSelectedData();
         // Throwing here cancels the modify before the edit form opens, for zero selected rows as
         // well as for several.
         if (data.size() != 1) {
            throw new KDBizException(ResManager.loadKDString("请选择单条数据。", "ReciprocalInitListPlugin_1", "fi-gl-formplugin", new Object[0]));
         }
         break;
      default:
         break;
      }

   }

   /**
    * The callback id is the operation key, so confirmCallBack knows whether to import for one
    * account or for all of them.
    */
   private void showConfirm(String operateKey) {
      this.getView().showConfirm(ResManager.loadKDString("导入核算维度余额将删除科目下原有往来初始化数据，是否继续？", "ReciprocalInitListPlugin_2", "fi-gl-formplugin", new Object[0]), MessageBoxOptions.OKCancel, new ConfirmCallBackListener(operateKey, this));
   }

   /**
    * Reports whether any opening-balance record already matches the header assist group and
    * currency: for the selected account on single import, or for any account that still needs
    * ending otherwise.
    */
   private boolean checkHasInitData(String opKey) {
      IDataModel model = this.getModel();
      AccountBookInfo accountBookInfo = this.getAccountBookCache();
      Set<Long> assIdSet = this.handleMainAssgrp(model);
      DynamicObject currency = (DynamicObject)model.getValue("currency");
      boolean existInit = false;
      if (IMPORTBAL.equals(opKey)) {
         DynamicObject account = (DynamicObject)model.getValue("account");
         // With no account selected it returns false, so importBalance runs and shows its own
         // prompt to pick an account.
         if (account == null) {
            return false;
         }

         existInit = this.existReciInitData(account, assIdSet, currency, accountBookInfo);
      } else {
         // If getAllAccount returns no accounts the loop does nothing and the method returns
         // false, so no confirmation is shown.
         DynamicObject[] dyAccounts = this.getAllAccount();
         for (DynamicObject account : dyAccounts) {
            existInit = this.existReciInitData(account, assIdSet, currency, accountBookInfo);
            if (existInit) {
               return true;
            }
         }
      }

      return existInit;
   }

   @Override
   public void confirmCallBack(MessageBoxClosedEvent e) {
      super.confirmCallBack(e);
      String result = e.getResultValue();
      String callBackId = e.getCallBackId();
      if ("Yes".equals(result)) {
         switch(callBackId) {
         case IMPORTBAL:
            this.importBalance();
            break;
         case IMPORTBALALL:
            this.importBalanceAll();
            break;
         case DELETEALL:
            this.deleteAllReciInit();
            break;
         default:
            break;
         }
      }

   }

   /**
    * Opens the modal end-init or reverse-init dialog for the cached book after checking
    * permission, the account-table version, whether the book is enabled, and that at least one
    * account can actually be processed.
    */
   private void showEndInitForm(boolean needEndInit) {
      String orgId = this.getPageCache("org");
      // A missing or empty organization in the page cache skips every check and ends in the
      // exception in the final else branch.
      if (!Objects.isNull(orgId) && !"".equals(orgId)) {
         boolean isPermission;
         String appId;
         if (needEndInit) {
            appId = this.getView().getFormShowParameter().getAppId();
            // The permission check uses the current user, the organization dimension and this
            // form's app; a result of 0 means no permission, so an error is shown and no dialog
            // opens.
            isPermission = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), "DIM_ORG", Long.parseLong(orgId), appId, "gl_initacccurrent", "4730fc9f000005ae") != 0;
            if (!isPermission) {
               this.getView().showErrorNotification(ResManager.loadKDString("无“结束初始化”的权限，请联系管理员。", "ReciprocalInitEndInitPlugin_12", "fi-gl-formplugin", new Object[0]));
               return;
            }
         } else {
            appId = this.getView().getFormShowParameter().getAppId();
            // Same check as for ending, but with the permission item for reversing.
            isPermission = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), "DIM_ORG", Long.parseLong(orgId), appId, "gl_initacccurrent", "4730fc9f000006ae") != 0;
            if (!isPermission) {
               this.getView().showErrorNotification(ResManager.loadKDString("无“反初始化”的权限，请联系管理员。", "ReciprocalInitEndInitPlugin_13", "fi-gl-formplugin", new Object[0]));
               return;
            }
         }

         FormShowParameter param = new FormShowParameter();
         param.setFormId("gl_reciprocal_endinit");
         param.setCaption(ResManager.loadKDString("往来科目初始化期间", "ReciprocalInitListPlugin_4", "fi-gl-formplugin", new Object[0]));
         param.setCustomParam(NEED_END_INIT, needEndInit);
         // Comes from the page cache filled by filterContainerInit, and is 0 when nothing is
         // cached.
         Long accountTableId = this.getAccountTableId();
         param.setCustomParam("accounttable", accountTableId);
         AccountBookInfo accountBookInfo = this.getAccountBookCache();
         if (accountBookInfo == null) {
            this.getView().showTipNotification(ResManager.loadKDString("请创建组织对应账簿。", "ReciprocalInitListPlugin_5", "fi-gl-formplugin", new Object[0]));
         } else {
            // Reversing is refused when the book's account table has been versioned and the list
            // shows a table other than the book's current one; ending is not limited this way.
            if (!needEndInit && BalanceTransferUtils.isAccountTableVersion(accountBookInfo.getOrgId(), accountBookInfo.getBookTypeId()) && !accountTableId.equals(accountBookInfo.getAccountTableId())) {
               this.getView().showTipNotification(ResManager.loadKDString("账簿已进行科目表版本化，无法反初始化。", "ReciprocalInitListPlugin_6", "fi-gl-formplugin", new Object[0]));
               return;
            }

            // Rebuilds the book from its id and writes it back to the page cache; a null result
            // means the book no longer has an organization or book type.
            accountBookInfo = this.updateAccountBookInfoCache(accountBookInfo);
            if (accountBookInfo == null) {
               this.getView().showTipNotification(ResManager.loadKDString("请创建组织对应账簿。", "ReciprocalInitListPlugin_5", "fi-gl-formplugin", new Object[0]));
               return;
            }

            String enable = accountBookInfo.getEnable();
            // An enable value of "0" marks a disabled book, which supports neither direction.
            if ("0".equals(enable)) {
               this.getView().showTipNotification(ResManager.loadKDString("账簿已禁用，无法进行此操作。", "ReciprocalInitListPlugin_7", "fi-gl-formplugin", new Object[0]));
               return;
            }

            Long bookId = accountBookInfo.getId();
            param.setCustomParam("book", bookId);
            DynamicObject curAccount = (DynamicObject)this.getModel().getValue("account");
            // The dialog gets the selected account id, or a null parameter when no account is
            // selected.
            if (curAccount != null) {
               param.setCustomParam("account", curAccount.getLong("id"));
            } else {
               param.setCustomParam("account", null);
            }

            boolean flag;
            if (needEndInit) {
               // The dialog opens only when at least one account needs ending; the DataSet is only
               // probed, then closed.
               DataSet endInitSet = reciprocalService.queryNeedEndInitByBookInfo(accountBookInfo, accountTableId, null, true);
               flag = endInitSet.hasNext();
               endInitSet.close();
            } else {
               // For reversing, the dialog is useful only if some init-state row under this
               // organization, book type and table is marked as ended, leaving out the accounts
               // that the reference-id query returns.
               QFilter orgFilter = new QFilter("org", "=", accountBookInfo.getOrgId());
               QFilter bookTypeFilter = new QFilter("booktype", "=", accountBookInfo.getBookTypeId());
               QFilter accountTableFilter = new QFilter("accounttable", "=", accountTableId);
               QFilter stateFilter = new QFilter("isendinit", "=", "1");
               Set<Long> tableRefEndInitAcctIds = reciprocalService.queryAccountTableRefIds(accountBookInfo.getOrgId(), accountBookInfo.getBookTypeId(), accountTableId, null);
               QFilter tabelRefFilter = new QFilter("account", "not in", tableRefEndInitAcctIds);
               flag = QueryServiceHelper.exists("gl_reci_init_state", new QFilter[]{orgFilter, bookTypeFilter, accountTableFilter, stateFilter, tabelRefFilter});
            }

            // When nothing qualifies, one message template is filled with the word for "end" or
            // "reverse" instead of opening an empty dialog.
            if (!flag) {
               String msg = needEndInit ? ResManager.loadKDString("结束", "ReciprocalInitListPlugin_9", "fi-gl-formplugin", new Object[0]) : ResManager.loadKDString("反", "ReciprocalInitListPlugin_10", "fi-gl-formplugin", new Object[0]);
               this.getView().showTipNotification(ResManager.loadKDString("没有需要%s初始化的往来核算科目。", "ReciprocalInitListPlugin_11", "fi-gl-formplugin", new Object[]{msg}));
            } else {
               param.getOpenStyle().setShowType(ShowType.Modal);
               param.setCloseCallBack(new CloseCallBack(this, ENDINIT));
               // The direction is cached because closedCallBack runs later and must know which
               // wording to use.
               this.setPageCache(NEED_END_INIT, needEndInit);
               this.getView().showForm(param);
            }
         }
      } else {
         throw new KDBizException(ResManager.loadKDString("请维护账簿信息。", "ReciprocalInitListPlugin_21", "fi-gl-formplugin", new Object[0]));
      }
   }

   /**
    * Returns the account table id cached by filterContainerInit, or 0 when the cache is empty; the
    * 0 then compares unequal to a book's real table id.
    */
   private Long getAccountTableId() {
      String strAcctTbl = this.getPageCache("accounttable");
      Long accountTableId = 0L;
      if (!StringUtils.isEmpty(strAcctTbl)) {
         accountTableId = Long.parseLong(strAcctTbl);
      }

      return accountTableId;
   }

   @Override
   public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
      super.closedCallBack(closedCallBackEvent);
      String actionId = closedCallBackEvent.getActionId();
      switch(actionId) {
      case ENDINIT:
         DynamicObject account = (DynamicObject)this.getModel().getValue("account");
         if ("success".equals(closedCallBackEvent.getReturnData())) {
            String needEndInit = this.getPageCache(NEED_END_INIT);
            // The cached value is the text form of a boolean, so only "true" selects the "end"
            // wording and anything else selects "reverse".
            String msg = "true".equals(needEndInit) ? ResManager.loadKDString("结束", "ReciprocalInitListPlugin_9", "fi-gl-formplugin", new Object[0]) : ResManager.loadKDString("反", "ReciprocalInitListPlugin_10", "fi-gl-formplugin", new Object[0]);
            this.getView().showSuccessNotification(ResManager.loadKDString("%s初始化成功。", "ReciprocalInitListPlugin_13", "fi-gl-formplugin", new Object[]{msg}));
         }

         this.handleToolbarByAccount(account);
         break;
      default:
         break;
      }
   }

   /**
    * Shows the balance-difference panel below the list only when account, currency and period are
    * all set, and hides it otherwise.
    */
   private void getBalanceToCompare() {
      IDataModel model = this.getModel();
      DynamicObject account = (DynamicObject)model.getValue("account");
      Long[] currencyIds = this.getCurrencyIds(model);
      Long periodId = this.getPeriodId(model, false);
      boolean hideFlexPanel = account == null || currencyIds == null || periodId == null;
      this.getView().setVisible(!hideFlexPanel, new String[]{DIFFDISPLAY});
      if (!hideFlexPanel) {
         Map<String, Object> customParams = new HashMap<>();
         DynamicObject assgrp = (DynamicObject)model.getValue("assgrp");
         if (assgrp != null && assgrp.getLong("id") != 0L) {
            // The assist group is passed as its stored value text, not its id, so the embedded
            // form receives the dimension values themselves.
            String assgrpValue = assgrp.getString("value");
            customParams.put("assgrp", assgrpValue);
         }

         customParams.put("account", account.getLong("id"));
         // Currency and period are passed as strings, while account and book are passed as long
         // values.
         customParams.put("currency", currencyIds[0].toString());
         customParams.put("period", periodId.toString());
         AccountBookInfo accountBookInfo = this.getAccountBookCache();
         if (accountBookInfo != null) {
            customParams.put("book", accountBookInfo.getId());
         }

         this.showInContainerView(DIFFDISPLAY, "gl_reci_initdiff", customParams);
      }
   }

   /**
    * Embeds the given form in the container control named by tab, replacing what was shown there,
    * instead of opening it as a separate window.
    */
   private void showInContainerView(String tab, String form, Map<String, Object> customParams) {
      FormShowParameter formShowParameter = new FormShowParameter();
      formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
      formShowParameter.getOpenStyle().setTargetKey(tab);
      formShowParameter.setFormId(form);
      formShowParameter.setCustomParams(customParams);
      this.getView().showForm(formShowParameter);
   }

   /**
    * Checks in order the account (tip), the period (exception), the import permission and whether
    * the account's version has already ended, and only then imports for that one account.
    */
   private void importBalance() {
      DynamicObject account = (DynamicObject)this.getModel().getValue("account");
      if (account == null) {
         this.getView().showTipNotification(ResManager.loadKDString("请填入科目。", "ReciprocalInitListPlugin_3", "fi-gl-formplugin", new Object[0]));
      } else {
         Long periodId = (Long)this.getModel().getValue(GLField.id_("endinitperiod"));
         if (periodId == null) {
            throw new KDBizException(ResManager.loadKDString("请填入初始化期间。", "ReciprocalInitListPlugin_16", "fi-gl-formplugin", new Object[0]));
         } else {
            String appId = this.getView().getFormShowParameter().getAppId();
            // Parses the organization from the page cache; this path relies on filterContainerInit
            // having cached it.
            boolean isPermission = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), "DIM_ORG", Long.parseLong(this.getPageCache("org")), appId, "gl_initacccurrent", "4730fc9f000003ae") != 0;
            if (!isPermission) {
               this.getView().showErrorNotification(ResManager.loadKDString("无“导入核算维度余额”的权限，请联系管理员。", "ReciprocalInitListPlugin_25", "fi-gl-formplugin", new Object[0]));
            } else {
               AccountBookInfo accountBookInfo = this.getAccountBookCache();
               long orgId = accountBookInfo.getOrgId();
               long bookTypeId = accountBookInfo.getBookTypeId();
               // An account whose reciprocal version has already been ended cannot receive
               // imported balances, so the user is asked to choose another account.
               boolean isEndInit = reciprocalService.existsEndInitState(orgId, bookTypeId, account.getLong("id"));
               if (isEndInit) {
                  this.getView().showTipNotification(ResManager.loadKDString("当前科目对应的往来核算维度版本已经结束初始化，请重新选择科目。", "ReciprocalInitListPlugin_30", "fi-gl-formplugin", new Object[0]));
               } else {
                  this.importBalance(new DynamicObject[]{account});
               }
            }
         }
      }
   }

   /**
    * Checks the period, the organization in the page cache and the import permission, then imports
    * for every account that still needs ending.
    */
   private void importBalanceAll() {
      Long periodId = (Long)this.getModel().getValue(GLField.id_("endinitperiod"));
      if (periodId == null) {
         throw new KDBizException(ResManager.loadKDString("请填入初始化期间。", "ReciprocalInitListPlugin_16", "fi-gl-formplugin", new Object[0]));
      } else {
         String appId = this.getView().getFormShowParameter().getAppId();
         String orgID = this.getPageCache("org");
         if (Objects.isNull(orgID)) {
            throw new KDBizException(ResManager.loadKDString("请填入核算组织。", "ReciprocalInitListPlugin_29", "fi-gl-formplugin", new Object[0]));
         } else {
            boolean isPermission = PermissionServiceHelper.checkPermission(Long.parseLong(RequestContext.get().getUserId()), "DIM_ORG", Long.parseLong(orgID), appId, "gl_initacccurrent", "4730fc9f000003ae") != 0;
            if (!isPermission) {
               this.getView().showErrorNotification(ResManager.loadKDString("无“导入全部核算维度”的权限，请联系管理员。", "ReciprocalInitListPlugin_26", "fi-gl-formplugin", new Object[0]));
            } else {
               // Accounts come from getAllAccount, which gives an empty array when none need
               // ending; the import then runs on an empty batch.
               DynamicObject[] accounts = this.getAllAccount();
               this.importBalance(accounts);
            }
         }
      }
   }

   /**
    * Builds one unsaved gl_initacccurrent object per account carrying the header currency and
    * assist group, and runs the import operation on them in one batch.
    */
   private void importBalance(DynamicObject[] accounts) {
      AccountBookInfo accountBookCache = this.getAccountBookCache();
      // The book must exist and still resolve to an organization and book type; this also
      // refreshes the cached book before the import.
      if (accountBookCache != null && this.updateAccountBookInfoCache(accountBookCache) != null) {
         IDataModel model = this.getModel();
         List<DynamicObject> dynamicObjects = new ArrayList<>(8);
         DynamicObject assgrp = (DynamicObject)model.getValue("assgrp");
         DynamicObject currency = (DynamicObject)model.getValue("currency");
         for (DynamicObject account : accounts) {
            DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject("gl_initacccurrent");
            dynamicObject.set("account", account);
            dynamicObject.set("currency", currency);
            dynamicObject.set("assgrp", assgrp);
            dynamicObjects.add(dynamicObject);
         }

         OperateOption operateOption = OperateOption.create();
         // Organization and book type reach the operation as option variables taken from the page
         // cache, under the names "org" and "bookstype".
         operateOption.setVariableValue("org", this.getPageCache("org"));
         operateOption.setVariableValue("bookstype", this.getPageCache("booktype"));
         OperationResult operationResult = OperationServiceHelper.executeOperate(IMPORTBAL, "gl_initacccurrent", dynamicObjects.toArray(new DynamicObject[0]), operateOption);
         ValidateResultCollection validateResult = operationResult.getValidateResult();
         // A failed validation shows the full operation result with details; otherwise a single
         // success notice appears. The list is refreshed in both cases.
         if (!validateResult.isSuccess()) {
            this.getView().showOperationResult(operationResult);
         } else {
            this.getView().showSuccessNotification(ResManager.loadKDString("导入核算维度余额成功。", "ReciprocalInitListPlugin_15", "fi-gl-formplugin", new Object[0]));
         }

         this.updateReciprocalList();
      } else {
         this.getView().showTipNotification(ResManager.loadKDString("请创建组织对应账簿。", "ReciprocalInitListPlugin_5", "fi-gl-formplugin", new Object[0]));
      }
   }

   /**
    * True when at least one gl_initacccurrent row matches the filters built by genExistInitFilter.
    */
   private boolean existReciInitData(DynamicObject account, Set<Long> assIdSet, DynamicObject currency, AccountBookInfo accountBookInfo) {
      List<QFilter> filter = this.genExistInitFilter(account, assIdSet, currency, accountBookInfo);
      return QueryServiceHelper.exists("gl_initacccurrent", filter.toArray(new QFilter[0]));
   }

   /**
    * Builds organization, book type and account filters, with the account filter covering every
    * version id of the given account. Assist-group and currency conditions are joined onto that
    * account filter and left out when their argument is null; for example assIdSet {5, 9} and
    * currency 1 give: account in versions, assgrp in {5, 9}, currency = 1.
    */
   public List<QFilter> genExistInitFilter(DynamicObject account, Set<Long> assIdSet, DynamicObject currency, AccountBookInfo accountBookInfo) {
      List<QFilter> filter = new ArrayList<>();
      QFilter orgFilter = new QFilter("org", "=", accountBookInfo.getOrgId());
      QFilter bookTypeFilter = new QFilter("booktype", "=", accountBookInfo.getBookTypeId());
      Set<Long> reciVersionAcctIds = reciprocalService.queryVersionAcctIds(accountBookInfo.getOrgId(), account.getLong("id"));
      QFilter acctFilter = new QFilter("account", "in", reciVersionAcctIds);
      // A null set means no assist group was chosen and puts no limit on it; an empty set from a
      // chosen group that matched nothing gives an "in" over no ids.
      if (assIdSet != null) {
         acctFilter.and(new QFilter("assgrp", "in", assIdSet));
      }

      if (currency != null) {
         acctFilter.and(new QFilter("currency", "=", currency.get("id")));
      }

      filter.add(orgFilter);
      filter.add(bookTypeFilter);
      filter.add(acctFilter);
      return filter;
   }

   /**
    * Returns a one-element array with the header currency id, or null when no currency is chosen;
    * getBalanceToCompare treats null as a reason to hide the panel.
    */
   private Long[] getCurrencyIds(IDataModel model) {
      DynamicObject currency = (DynamicObject)model.getValue("currency");
      Long[] currencyIds = null;
      if (currency != null) {
         currencyIds = new Long[]{currency.getLong("id")};
      }

      return currencyIds;
   }

   /**
    * With isShowTip true a missing period throws; with false it returns null so the caller can
    * decide what to do.
    */
   private Long getPeriodId(IDataModel model, boolean isShowTip) {
      Long periodId = (Long)model.getValue(GLField.id_("endinitperiod"));
      if (periodId == null) {
         if (isShowTip) {
            throw new KDBizException(ResManager.loadKDString("请填入初始化期间。", "ReciprocalInitListPlugin_16", "fi-gl-formplugin", new Object[0]));
         }
      }

      return periodId;
   }

   /**
    * Registers this plugin as the F7 listener for each named basedata field.
    */
   private void addBeforeF7Select(String... fieldNames) {
      for (String fieldName : fieldNames) {
         BasedataEdit baseEdit = (BasedataEdit)this.getControl(fieldName);
         baseEdit.addBeforeF7SelectListener(this);
      }

   }

   @Override
   public void filterColumnSetFilter(SetFilterEvent args) {
      if ("org.name".equals(args.getFieldName())) {
         FilterColumn column = (FilterColumn)args.getSource();
         String entityId = column.getEntityType().getName();
         QFilter filter = AccSysUtil.getAccountingOrgFilter(entityId, false, PermissonType.VIEW);
         args.getQFilters().add(filter);
      }

   }

   @Override
   public void filterContainerInit(FilterContainerInitArgs args) {
      super.filterContainerInit(args);
      Long orgId = GLUtil.getCustomFilterId(this.getView(), "org.id");
      Long bookTypeId = GLUtil.getCustomFilterId(this.getView(), "booktype.id");
      Long acctTblId = GLUtil.getCustomFilterId(this.getView(), "accounttable.id");
      List<FilterColumn> listFilterColumns = args.getFilterContainerInitEvent().getCommonFilterColumns();
      Iterator<FilterColumn> listFilterIter = listFilterColumns.iterator();

      while(listFilterIter.hasNext()) {
         FilterColumn filterColumn = listFilterIter.next();
         CommonFilterColumn commFilter = (CommonFilterColumn)filterColumn;
         String fieldName = commFilter.getFieldName();
         switch(fieldName) {
         case "org.name": {
            FormShowParameter showParameter = this.getView().getFormShowParameter();
            // An organization passed in as this custom parameter overrides both the filter value
            // and the default lookup.
            String imicOrgId = (String)showParameter.getCustomParam("imicdimension_bos_org");
            if (StringUtils.isNotEmpty(imicOrgId)) {
               orgId = Long.parseLong(imicOrgId);
            } else if (orgId == null) {
               // With no organization yet, the user's default organization is used when it is
               // among the column's choices; otherwise the first id in the set's iteration order
               // is used.
               Set<Long> comboOrgIds = AccSysUtil.getAllOrgIdByComboItems(commFilter.getComboItems());
               if (comboOrgIds.size() > 0) {
                  long bussOrg = AccSysUtil.getDefaultOrgId("gl_initacccurrent", false, PermissonType.VIEW);
                  if (comboOrgIds.contains(bussOrg)) {
                     orgId = bussOrg;
                  } else {
                     orgId = new ArrayList<>(comboOrgIds).get(0);
                  }
               }
            }

            if (orgId != null) {
               commFilter.setDefaultValue(orgId.toString());
               // Cached here because later actions such as permission checks and imports read
               // "org" from the page cache instead of the filter.
               this.setPageCache("org", orgId);
            }
            break;
         }
         case "booktype.name": {
            // Without an organization there are no book types to offer, so the user is told there
            // is no permitted organization and setup stops.
            if (orgId == null) {
               this.getView().showTipNotification(ResManager.loadKDString("无有权限的核算组织。", "ReciprocalInitListPlugin_17", "fi-gl-formplugin", new Object[0]));
               return;
            }

            List<ComboItem> bookTypeCombos = AccSysUtil.getBookTypeComboByOrg(orgId);
            commFilter.setComboItems(bookTypeCombos);
            // A book type already in the filter is kept when the organization offers it;
            // otherwise, or when none was set, the first offered type is taken.
            if (!bookTypeCombos.isEmpty()) {
               if (bookTypeId != null) {
                  boolean isMatch = false;
                  for (ComboItem comboItem : bookTypeCombos) {
                     if (bookTypeId.equals(Long.parseLong(comboItem.getValue()))) {
                        isMatch = true;
                        break;
                     }
                  }

                  if (!isMatch) {
                     bookTypeId = Long.parseLong(bookTypeCombos.get(0).getValue());
                  }
               } else {
                  bookTypeId = Long.parseLong(bookTypeCombos.get(0).getValue());
               }
            }

            // When only one book type exists in total the column is removed, since there is
            // nothing to choose; the value chosen above is still cached and used.
            if (AccSysUtil.getAllBookTypeCount() == 1) {
               listFilterIter.remove();
            }

            if (bookTypeId == null) {
               this.getView().showTipNotification(ResManager.loadKDString("该核算组织下无有权限的账簿。", "ReciprocalInitListPlugin_18", "fi-gl-formplugin", new Object[0]));
               return;
            }

            this.setPageCache("booktype", bookTypeId);
            commFilter.setDefaultValue(bookTypeId.toString());
            break;
         }
         case "accounttable.name": {
            // Builds the table choices from the organization and book type chosen above.
            List<ComboItem> accTblComboItems = this.getAccountTableItems(orgId, bookTypeId);
            commFilter.setComboItems(accTblComboItems);
            // With a single account table the column is hidden, but its value is still chosen and
            // cached below.
            if (accTblComboItems.size() == 1) {
               listFilterIter.remove();
            }

            if (!accTblComboItems.isEmpty()) {
               if (acctTblId != null) {
                  boolean isMatch = false;
                  for (ComboItem comboItem : accTblComboItems) {
                     if (acctTblId.equals(Long.parseLong(comboItem.getValue()))) {
                        isMatch = true;
                        break;
                     }
                  }

                  if (!isMatch) {
                     acctTblId = Long.parseLong(accTblComboItems.get(0).getValue());
                  }
               } else {
                  acctTblId = Long.parseLong(accTblComboItems.get(0).getValue());
               }
            }

            if (acctTblId == null) {
               this.getView().showTipNotification(ResManager.loadKDString("该组织的账簿类型下无可用的科目表。", "ReciprocalInitListPlugin_19", "fi-gl-formplugin", new Object[0]));
               return;
            }

            commFilter.setDefaultValue(acctTblId.toString());
            this.setPageCache("accounttable", acctTblId);
            break;
         }
         default:
            break;
         }
      }

      // Reached only after all three columns resolved, so initData receives values the filters
      // actually show.
      this.initData(orgId, bookTypeId, acctTblId);
   }

   /**
    * Turns the account table ids linked to the organization and book type into combo items, each
    * labelled with the table name and valued with its id as text; with no ids the list is empty.
    */
   private List<ComboItem> getAccountTableItems(Long orgId, Long bookTypeId) {
      Set<Long> accountTblIds = BalanceTransferUtils.queryAccountTableIds(orgId, bookTypeId);
      List<ComboItem> accTblComboItems = new ArrayList<>(accountTblIds.size());
      DataSet tableSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "bd_accounttable", "id,name", new QFilter("id", "in", accountTblIds).toArray(), null);
      // Try-with-resources closes the DataSet even when building an item throws.
      try (tableSet) {
         for (Row row : tableSet) {
            ComboItem comboItem = new ComboItem(new LocaleString(row.getString("name")), String.valueOf(row.getLong("id")));
            accTblComboItems.add(comboItem);
         }
      }

      return accTblComboItems;
   }

   @Override
   public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
      super.filterContainerBeforeF7Select(args);
      String field = args.getFieldName();
      if (field.startsWith("org.")) {
         List<Long> pkSet = AccSysUtil.getAcctOrgPkList("gl_initacccurrent", false, PermissonType.VIEW);
         args.getQfilters().add(new QFilter("id", "in", pkSet));
      } else if (field.startsWith("booktype.")) {
         List<Long> orgIds = GLUtil.getCustomFilterIds(this.getView(), "org.id");
         List<Long> ids = AccSysUtil.getBookTypeIdList(orgIds);
         // A null id list adds no condition, which leaves the book type choices open.
         if (null != ids) {
            args.addCustomQFilter(new QFilter("id", "in", ids));
         }
      }

   }

   @Override
   public void beforeF7Select(BeforeF7SelectEvent e) {
      String key = e.getProperty().getName();
      ListShowParameter listShowParameter = (ListShowParameter)e.getFormShowParameter();
      if (listShowParameter != null) {
         List<QFilter> lstFilters = listShowParameter.getListFilterParameter().getQFilters();
         switch(key) {
         case "account":
            // Existing filters and the organization scope are cleared so that only the
            // version-aware filters from beforeF7SelectAccount decide which accounts appear.
            listShowParameter.setUseOrgId(0L);
            lstFilters.clear();
            this.beforeF7SelectAccount(listShowParameter, lstFilters);
            break;
         case "endinitperiod":
            this.beforeF7SelectPeriod(lstFilters);
            break;
         case "currency": {
            // Currency choices are limited only when an account with designated currencies is
            // selected: the list is the book's base currency plus every currency on the account.
            // Any other account leaves currency open.
            DynamicObject account = (DynamicObject)this.getModel().getValue("account");
            if (account != null) {
               List<Long> ids = new ArrayList<>();
               AccountBookInfo accountBookInfo = this.getAccountBookCache();
               if (accountBookInfo != null) {
                  Long currencyId = accountBookInfo.getBaseCurrencyId();
                  ids.add(currencyId);
               }

               if ("descurrency".equals(account.get("acctcurrency"))) {
                  DynamicObjectCollection coll = (DynamicObjectCollection)account.get("currencyentry");
                  for (DynamicObject dyn : coll) {
                     Long acctCur = dyn.getLong("currency_id");
                     ids.add(acctCur);
                  }

                  QFilter filter = new QFilter("id", "in", ids);
                  lstFilters.add(filter);
               }
            }
            break;
         }
         default:
            break;
         }
      }

   }

   @Override
   public void beforeShowBill(BeforeShowBillFormEvent e) {
      super.beforeShowBill(e);
      switch(e.getParameter().getBillStatus()) {
      case ADDNEW:
         this.openAddNew(e);
         break;
      case EDIT:
         this.openEdit(e);
      }

   }

   /**
    * Opens an existing record in a modal window with a fixed caption.
    */
   private void openEdit(BeforeShowBillFormEvent e) {
      BillShowParameter showParam = e.getParameter();
      showParam.setCaption(ResManager.loadKDString("往来余额初始化", "ReciprocalInitListPlugin_20", "fi-gl-formplugin", new Object[0]));
      OpenStyle openStyle = showParam.getOpenStyle();
      openStyle.setShowType(ShowType.Modal);
      showParam.setOpenStyle(openStyle);
   }

   /**
    * Passes the header context (account, account table, currency, assist group, the day before the
    * period starts and the serialized book) into the add form; a missing book, account or currency
    * throws and cancels the form.
    */
   private void openAddNew(BeforeShowBillFormEvent e) {
      AccountBookInfo bookInfo = this.getAccountBookCache();
      if (bookInfo == null) {
         throw new KDBizException(ResManager.loadKDString("请维护账簿信息。", "ReciprocalInitListPlugin_21", "fi-gl-formplugin", new Object[0]));
      } else {
         BillShowParameter showParam = e.getParameter();
         IDataModel model = this.getModel();
         DynamicObject account = (DynamicObject)model.getValue("account");
         if (account == null) {
            throw new KDBizException(ResManager.loadKDString("请选择科目。", "ReciprocalInitListPlugin_22", "fi-gl-formplugin", new Object[0]));
         } else {
            Long acctId = account.getLong("id");
            showParam.setCustomParam("account", acctId);
            Long accountTableId = this.getAccountTableId();
            showParam.setCustomParam("accounttable", accountTableId);
            // Account number and full name are joined with no separator, for example "1122" and
            // "Receivables" give "1122Receivables", and the result is also used in the caption.
            String acctName = account.getString("number") + account.getString("fullname");
            showParam.setCustomParam("acctName", acctName);
            DynamicObject currency = (DynamicObject)model.getValue("currency");
            if (currency == null) {
               throw new KDBizException(ResManager.loadKDString("请选择币种。", "ReciprocalInitListPlugin_23", "fi-gl-formplugin", new Object[0]));
            } else {
               DynamicObject endInitPeriod = (DynamicObject)model.getValue("endinitperiod");
               if (endInitPeriod != null) {
                  // the day before the initialization period begins
                  Date date = endInitPeriod.getDate("begindate");
                  // 86,400,000 ms equals 24 × 60 × 60 × 1000, so the result is the same clock time
                  // on the previous day.
                  date = new Date(date.getTime() - 86400000L);
                  showParam.setCustomParam("date", date);
               }

               Long currencyId = currency.getLong("id");
               showParam.setCustomParam("currency", currencyId);
               // The assist-group id may be null when no group is chosen; it is passed through as
               // it is.
               Long assgrpId = (Long)model.getValue(GLField.id_("assgrp"));
               showParam.setCustomParam("assgrp", assgrpId);
               showParam.setCaption(ResManager.loadKDString("往来余额初始化--%s", "ReciprocalInitListPlugin_24", "fi-gl-formplugin", new Object[]{acctName}));
               OpenStyle openStyle = showParam.getOpenStyle();
               openStyle.setShowType(ShowType.Modal);
               showParam.setOpenStyle(openStyle);
               showParam.getPkId();
               // The book is passed as a serialized string, the same form used for the page-cache
               // entry.
               showParam.setCustomParam("book", GLUtil.toSerializedString(bookInfo));
            }
         }
      }
   }

   @Override
   public void propertyChanged(PropertyChangedArgs e) {
      super.propertyChanged(e);
      IDataEntityProperty prop = e.getProperty();
      String key = prop.getName();
      Object value = e.getChangeSet()[0].getNewValue();
      IDataModel model = this.getModel();
      switch(key) {
      case "account": {
         // Clearing the account is not allowed: the old value is put back inside beginInit/endInit
         // so the restore does not count as a new change.
         if (value == null) {
            model.beginInit();
            model.setValue(key, e.getChangeSet()[0].getOldValue());
            model.endInit();
            break;
         }

         DynamicObject acct = (DynamicObject)value;
         AccountBookInfo accountBookInfo = this.getAccountBookCache();
         long accountId = acct.getLong("id");
         List<QFilter> filter = new ArrayList<>();
         filter.add(new QFilter("org", "=", accountBookInfo.getOrgId()));
         filter.add(new QFilter("booktype", "=", accountBookInfo.getBookTypeId()));
         filter.add(new QFilter("account", "=", accountId));
         // Uses the period already recorded in this account's init state when it is non-zero; with
         // no state row the book's current period is used. Both are set silently.
         DynamicObject initState = QueryServiceHelper.queryOne("gl_reci_init_state", "endinitperiod", filter.toArray(new QFilter[0]));
         if (initState != null) {
            Long endInitPeriodId = initState.getLong("endinitperiod");
            if (endInitPeriodId != 0L) {
               model.beginInit();
               model.setValue("endinitperiod", endInitPeriodId);
               model.endInit();
            }
         } else {
            model.beginInit();
            model.setValue("endinitperiod", accountBookInfo.getCurPeriodId());
            model.endInit();
         }

         // An account without foreign currency must use the base currency, so the field is set to
         // it and locked.
         if ("nocurrency".equals(acct.get("acctcurrency"))) {
            model.setValue("currency", accountBookInfo.getBaseCurrencyId());
            this.getView().setEnable(false, new String[]{"currency"});
         } else if ("descurrency".equals(acct.get("acctcurrency"))) {
            // prefer the base currency when the account allows it, otherwise the first designated currency
            Long currencyId = accountBookInfo.getBaseCurrencyId();
            DynamicObjectCollection coll = (DynamicObjectCollection)acct.get("currencyentry");
            DynamicObject descurrencyDyn = coll.get(0);
            Long acctCur = descurrencyDyn.getLong("currency_id");
            for (DynamicObject dyn : coll) {
               Long currency_id = dyn.getLong("currency_id");
               if (currency_id.equals(currencyId)) {
                  acctCur = currencyId;
                  break;
               }
            }

            model.setValue("currency", acctCur);
            this.getView().setEnable(true, new String[]{"currency"});
         } else {
            this.getView().setEnable(true, new String[]{"currency"});
         }
         break;
      }
      // After a new period is chosen, switches the account to the version of the same master
      // account that belongs to that period.
      case "endinitperiod": {
         DynamicObject account = (DynamicObject)this.getModel().getValue("account");
         if (account != null) {
            AccountBookInfo accountBookInfo = this.getAccountBookCache();
            long orgId = accountBookInfo.getOrgId();
            Long accountTableId = this.getAccountTableId();
            Long selectedPeriodId = (Long)this.getModel().getValue("endinitperiod_id");
            long acctMasterId = account.getLong("masterid");
            long acctId = account.getLong("id");
            // Check accounts are looked up only for this account's master id, so only its versions
            // take part.
            Set<AccCheckAccountInfo> accCheckAccountInfos = reciVersionService.queryAccheckAccounts(orgId, accountTableId, 0L, Collections.singleton(acctMasterId));
            List<AcccuSegParam> acccuSegParams = reciprocalService.getAcccuQueryParams(selectedPeriodId, accCheckAccountInfos);
            List<QFilter> initFilters = new ArrayList<>(8);
            initFilters.add(new QFilter("org", "=", accountBookInfo.getOrgId()));
            initFilters.add(new QFilter("booktype", "=", accountBookInfo.getBookTypeId()));
            DataSet initStateDt = reciprocalService.queryReciInitState(this.getClass().getName(), acccuSegParams, initFilters, "account", null);
            try (initStateDt) {
               // When no init-state row exists for the period's segment parameters, the version
               // whose validity covers the period end date is chosen; otherwise the account stored
               // in the first state row wins.
               if (!initStateDt.hasNext()) {
                  // pick the account version valid at the end of the selected period
                  DynamicObject selectPeriodDyn = (DynamicObject)this.getModel().getValue("endinitperiod");
                  Date periodEndDate = selectPeriodDyn.getDate("enddate");
                  for (AccCheckAccountInfo info : accCheckAccountInfos) {
                     for (Map.Entry<Long, Tuple<Date, Date>> entry : info.getVersionDateMap().entrySet()) {
                        // Start is exclusive and end inclusive: a version whose end equals the
                        // period end date is chosen, one whose start equals it is not. If several
                        // match, the last one seen wins.
                        if (periodEndDate.compareTo(entry.getValue().item1) > 0 && periodEndDate.compareTo(entry.getValue().item2) <= 0) {
                           acctId = entry.getKey();
                        }
                     }
                  }
               } else {
                  Row row = initStateDt.next();
                  acctId = row.getLong("account");
               }
            }

            model.beginInit();
            // Set silently because a normal change event for account would reset the period just
            // chosen; updateView then shows the new account.
            this.getModel().setValue("account", acctId);
            model.endInit();
            this.getView().updateView("account");
         }
         break;
      }
      default:
         break;
      }

      this.keyExportDataAllCache(true, null);
      this.updateReciprocalList();
   }

   /**
    * Enables or disables the toolbar for the selected account: editing actions are disabled once
    * the account is ended or another account table is being viewed, and end-init is disabled for a
    * foreign table or a disabled book.
    */
   private void handleToolbarByAccount(DynamicObject account) {
      AccountBookInfo accountBookInfo = this.getAccountBookCache();
      if (null == accountBookInfo) {
         this.getView().showTipNotification(ResManager.loadKDString("请创建组织对应账簿。", "ReciprocalInitListPlugin_5", "fi-gl-formplugin", new Object[0]));
         // Without a book nothing is evaluated beyond disabling end-init.
         this.getView().setEnable(false, new String[]{ENDINIT});
      } else {
         this.getView().setEnable(true, new String[]{ENDINIT});
         Long accountTableId = this.getAccountTableId();
         long accountId = account.getLong("id");
         List<QFilter> filter = new ArrayList<>();
         filter.add(new QFilter("org", "=", accountBookInfo.getOrgId()));
         filter.add(new QFilter("booktype", "=", accountBookInfo.getBookTypeId()));
         filter.add(new QFilter("account", "=", accountId));
         filter.add(new QFilter("isendinit", "=", true));
         boolean isEndInit = QueryServiceHelper.exists("gl_reci_init_state", filter.toArray(new QFilter[0]));
         // Viewing any account table other than the book's current one is treated like an ended
         // account, so records stay read-only.
         if (!accountTableId.equals(accountBookInfo.getAccountTableId())) {
            isEndInit = true;
         }

         this.getView().setEnable(!isEndInit, new String[]{"new", "import", IMPORTBAL, "delete", "modify", DELETEALL, IMPORTBALALL});
         // End-init is enabled again after the editing items and then disabled only when one of
         // the two conditions below applies.
         this.getView().setEnable(true, new String[]{ENDINIT});
         if (!accountTableId.equals(accountBookInfo.getAccountTableId())) {
            this.getView().setEnable(false, new String[]{ENDINIT});
         }

         String enable = accountBookInfo.getEnable();
         if ("0".equals(enable)) {
            this.getView().setEnable(false, new String[]{ENDINIT});
         }

      }
   }

   @Override
   public void setFilter(SetFilterEvent e) {
      super.setFilter(e);
      IDataModel model = this.getModel();
      AccountBookInfo bookInfo = this.getAccountBookCache();
      DynamicObject account = (DynamicObject)model.getValue("account");
      if (account != null) {
         Long accountId = (Long)account.get("id");
         // Matching every version id of the account keeps records entered under earlier account
         // versions in the list.
         Set<Long> accountIds = reciprocalService.queryVersionAcctIds(bookInfo.getOrgId(), accountId);
         e.addCustomQFilter(new QFilter("account", "in", accountIds));
         this.handleToolbarByAccount(account);
         this.setEndInitPeriodByAcct(bookInfo, model, accountId);
         this.getView().updateView("endinitperiod");
      } else {
         this.getView().setEnable(false, new String[]{ENDINIT});
         this.getView().setEnable(false, new String[]{"new", "import", IMPORTBAL, "delete", "modify", DELETEALL, IMPORTBALALL});
         // Without an account the list is forced empty by filtering on id 0, and every editing
         // action and the period field are disabled.
         e.addCustomQFilter(new QFilter("account", "=", 0));
         this.getView().setEnable(false, new String[]{"endinitperiod"});
      }

      this.getView().updateView(ENDINIT);
      Set<Long> assIdSet = this.handleMainAssgrp(model);
      if (assIdSet != null) {
         // An empty set from a group that matches nothing still adds the condition, which leaves
         // the list empty.
         e.addCustomQFilter(new QFilter("assgrp", "in", assIdSet));
      }

      DynamicObject currency = (DynamicObject)model.getValue("currency");
      if (currency != null) {
         e.addCustomQFilter(new QFilter("currency", "=", currency.get("id")));
      }

      String exportFlag = this.keyExportDataAllCache(false, null);
      if (EXPORTDATAALL.equals(exportFlag)) {
         // During export-all every custom filter, including the account filter, is removed and all
         // rows are selected so that the export covers every record the list can show.
         e.getCustomQFilters().clear();
         BillList billList = (BillList)this.getControl("billlistap");
         AbstractGrid.GridState entryState = billList.getEntryState();
         entryState.setSelectAllRows(true);
      }

      this.getBalanceToCompare();
   }

   /**
    * Returns null when no assist group is chosen, meaning no limit. Otherwise it returns the
    * assist ids whose values match every filled dimension of the group, which may be an empty set.
    */
   private Set<Long> handleMainAssgrp(IDataModel model) {
      DynamicObject assgrp = (DynamicObject)model.getValue("assgrp");
      Set<Long> assIdSet = null;
      if (assgrp != null && assgrp.getLong("id") != 0L) {
         assIdSet = new HashSet<>();
         String assgrpValue = assgrp.getString("value");
         // The group's value is JSON that maps each dimension to its chosen value id.
         Map<String, Object> assistMap = JSON.parseObject(assgrpValue);
         DataSet assistDs = this.queryAssistSet(assistMap);
         // queryAssistSet returns null when no dimension is filled; try-with-resources accepts a
         // null resource and simply skips the close.
         try (assistDs) {
            if (assistDs != null) {
               for (Row row : assistDs) {
                  Long assId = row.getLong("assistId");
                  assIdSet.add(assId);
               }
            }
         }
      }

      return assIdSet;
   }

   /**
    * Returns the ids whose rows match every filled dimension value, or null when none is filled.
    * Example: {customer: 11, dept: 0, project: 7} skips dept, then inner-joins the ids for
    * customer 11 with those for project 7.
    */
   private DataSet queryAssistSet(Map<String, Object> assistMap) {
      DataSet ds = null;
      String selectFields = "hg assistId";
      // intersect the assist ids matching every filled dimension value
      for (Map.Entry<String, Object> flexfield : assistMap.entrySet()) {
         Object value = flexfield.getValue();
         // Null, empty and "0" values count as unfilled and do not narrow the result.
         if (value != null && !StringUtils.isEmpty(value.toString()) && !"0".equals(value.toString())) {
            Long assval = Long.valueOf(value.toString());
            QFilter filter = new QFilter("asstype", "=", flexfield.getKey()).and("assval", "=", assval);
            DataSet bdDs = QueryServiceHelper.queryDataSet(this.getClass().getName() + "queryAssistSet", "gl_assist_bd", selectFields, filter.toArray(), null);
            if (ds == null) {
               ds = bdDs;
            } else {
               // Each inner join keeps only ids present in both sets, so the result narrows with
               // each extra dimension.
               ds = ds.join(bdDs, JoinType.INNER).on("assistId", "assistId").select(new String[]{"assistId"}).finish();
            }
         }
      }

      return ds;
   }

   /**
    * Reloads the list and drops the selection, so actions do not run on rows that may have
    * changed.
    */
   private void updateReciprocalList() {
      BillList billList = (BillList)this.getControl("billlistap");
      billList.refresh();
      billList.clearSelection();
   }

   private void setPageCache(String key, Object value) {
      // Values are stored through String.valueOf, so a null value is stored as the text "null",
      // not as a missing entry.
      this.getPageCache().put(key, String.valueOf(value));
   }

   private String getPageCache(String key) {
      return this.getPageCache().get(key);
   }

   /**
    * The cached book is used only for its organization and book type; a fresh book is loaded from
    * the accounting system on every call. Without a cached book it throws.
    */
   private AccountBookInfo getAccountBookCache() {
      String book = this.getPageCache("book");
      if (book != null) {
         AccountBookInfo accountBookInfo = (AccountBookInfo)GLUtil.fromSerializedString(book);
         accountBookInfo = AccSysUtil.getBookFromAccSys(accountBookInfo.getOrgId(), accountBookInfo.getBookTypeId());
         return accountBookInfo;
      } else {
         throw new KDBizException(ResManager.loadKDString("请维护账簿信息。", "ReciprocalInitListPlugin_21", "fi-gl-formplugin", new Object[0]));
      }
   }

   /**
    * Puts organization and book type into the header, then, if a book exists, caches it and fills
    * account, period and currency. With no account available the account and assist-group fields
    * are cleared and locked.
    */
   private void initData(Long orgId, Long bookTypeId, Long accountTableId) {
      AccountBookInfo bookInfo = AccSysUtil.getBookFromAccSys(orgId, bookTypeId);
      IDataModel model = this.getModel();
      model.setValue("org", orgId);
      model.setValue("booktype", bookTypeId);
      if (bookInfo != null) {
         // Must be cached before the account is set below, because the account change handler
         // calls getAccountBookCache, which throws without this entry.
         this.setPageCache("book", GLUtil.toSerializedString(bookInfo));
         IFormView view = this.getView();
         DynamicObjectCollection accountColl = this.getAccheckAccount(bookInfo, accountTableId);
         // getAccheckAccount returns at most one account, which becomes the default header
         // account.
         DynamicObject account = accountColl.size() > 0 ? accountColl.get(0) : null;
         if (account != null) {
            Object acctId = account.get("id");
            model.setValue("account", acctId);
            view.setEnable(true, new String[]{"account"});
            view.setEnable(true, new String[]{"assgrp"});
         } else {
            model.beginInit();
            model.setValue("account", null);
            model.setValue("assgrp", null);
            model.endInit();
            view.setEnable(false, new String[]{"account"});
            view.setEnable(false, new String[]{"assgrp"});
            this.getView().updateView("account");
            this.getView().updateView("assgrp");
         }

         model.beginInit();
         // The period is set silently; the currency is set normally so its change also refreshes
         // the list.
         model.setValue("endinitperiod", bookInfo.getCurPeriodId());
         model.endInit();
         model.setValue("currency", bookInfo.getBaseCurrencyId());
      }

   }

   /**
    * Rebuilds the book from its id and caches the result only when its organization and book type
    * are non-zero; otherwise it returns null and leaves the cache as it was.
    */
   private AccountBookInfo updateAccountBookInfoCache(AccountBookInfo accountBookInfo) {
      accountBookInfo = new AccountBookInfo(accountBookInfo.getId());
      if (accountBookInfo.getOrgId() != 0L && accountBookInfo.getBookTypeId() != 0L) {
         this.getPageCache().put("book", GLUtil.toSerializedString(accountBookInfo));
         return accountBookInfo;
      } else {
         return null;
      }
   }

   /**
    * Enables the period field, then takes the period recorded in the account's init state when it
    * is non-zero, or else the book's current period.
    */
   private void setEndInitPeriodByAcct(AccountBookInfo bookInfo, IDataModel model, Long acctId) {
      this.getView().setEnable(true, new String[]{"endinitperiod"});
      List<QFilter> filter = new ArrayList<>();
      filter.add(new QFilter("org", "=", bookInfo.getOrgId()));
      filter.add(new QFilter("booktype", "=", bookInfo.getBookTypeId()));
      filter.add(new QFilter("account", "=", acctId));
      DynamicObject initState = QueryServiceHelper.queryOne("gl_reci_init_state", "endinitperiod", filter.toArray(new QFilter[0]));
      if (initState != null) {
         long endInitPeriodId = initState.getLong("endinitperiod");
         if (endInitPeriodId != 0L) {
            model.setValue("endinitperiod", endInitPeriodId);
         }
      } else {
         model.setValue("endinitperiod", bookInfo.getCurPeriodId());
      }

   }

   /**
    * Picks one default account for the header: a reciprocal check account of the current period
    * that belongs to the given table and is not returned by the reference-id query. It returns an
    * empty collection when none remains.
    */
   private DynamicObjectCollection getAccheckAccount(AccountBookInfo bookInfo, Long accountTableId) {
      long orgId = bookInfo.getOrgId();
      List<QFilter> acctFilters = new ArrayList<>(8);
      acctFilters.add(new QFilter("accounttable", "=", accountTableId));
      Set<AccCheckAccountInfo> accCheckAccountInfos = reciVersionService.queryAccheckAccounts(orgId, accountTableId, bookInfo.getCurPeriodId(), null);
      Set<Long> acctIds = accCheckAccountInfos.stream().flatMap(x -> x.getAccountIds().stream()).collect(Collectors.toSet());
      Set<Long> excludeEndInitAcctIds = reciprocalService.queryAccountTableRefIds(orgId, bookInfo.getBookTypeId(), accountTableId, acctIds);
      // Accounts returned for the table by the reference-id query are removed, so the default
      // cannot be one of them.
      acctIds.removeAll(excludeEndInitAcctIds);
      acctFilters.add(new QFilter("id", "in", acctIds));
      // queryOne takes a single matching row, so only one candidate account is kept.
      DynamicObject account = QueryServiceHelper.queryOne("bd_accountview", "id", acctFilters.toArray(new QFilter[0]));
      DynamicObjectCollection accountColl = new DynamicObjectCollection();
      if (account != null) {
         accountColl.add(0, account);
      }

      return accountColl;
   }

   /**
    * Reads the export flag when isSet is false; with isSet true it stores value and returns null,
    * and a null value clears the flag.
    */
   private String keyExportDataAllCache(boolean isSet, String value) {
      if (isSet) {
         this.getPageCache().put(EXPORTDATAALL, value);
         return null;
      } else {
         return this.getPageCache().get(EXPORTDATAALL);
      }
   }

   /**
    * Loads the records that delete-all removes: those under the model's organization and book type
    * whose account is not among the ids from endInitAccount. A null load gives an empty array.
    */
   private DynamicObject[] getInitAllAccount() {
      QFilter qfOrg = new QFilter("org", "=", this.getModel().getValue("org_id"));
      QFilter qfBooktype = new QFilter("booktype", "=", this.getModel().getValue("booktype_id"));
      QFilter qfEndInitAcct = new QFilter("account", "not in", this.endInitAccount());
      // Only id and the reciprocal-record field are loaded, which is enough for the delete
      // operation to identify each record and its write-offs.
      DynamicObject[] dyAccounts = BusinessDataServiceHelper.load("gl_initacccurrent", "id,reciprocalrecord", new QFilter[]{qfOrg, qfBooktype, qfEndInitAcct});
      return dyAccounts == null ? new DynamicObject[0] : dyAccounts;
   }

   /**
    * Loads the accounts that still need ending for the cached book and account table; import-all
    * and its pre-check use this list.
    */
   private DynamicObject[] getAllAccount() {
      AccountBookInfo bookInfo = this.getAccountBookCache();
      if (bookInfo == null) {
         return new DynamicObject[0];
      } else {
         Long accountTableId = this.getAccountTableId();
         List<QFilter> lstFilters = new ArrayList<>();
         Set<Long> needEndInitAcctIds = new HashSet<>(8);
         DataSet endInitDt = reciprocalService.queryNeedEndInitByBookInfo(bookInfo, accountTableId, null, true);
         try (endInitDt) {
            // Only ids are collected, and the DataSet is closed by try-with-resources before the
            // accounts are loaded.
            endInitDt.forEach(x -> needEndInitAcctIds.add(x.getLong("id")));
         }

         lstFilters.add(new QFilter("id", "in", needEndInitAcctIds));
         DynamicObject[] dyAccounts = BusinessDataServiceHelper.load("bd_accountview", "id", lstFilters.toArray(new QFilter[0]));
         return dyAccounts == null ? new DynamicObject[0] : dyAccounts;
      }
   }

   /**
    * Returns the init account ids for the book's current account table, so delete-all leaves these
    * accounts alone.
    */
   private Set<Long> endInitAccount() {
      Long orgId = (Long)this.getModel().getValue("org_id");
      Long bookTypeId = (Long)this.getModel().getValue("booktype_id");
      AccountBookInfo bookInfo = AccSysUtil.getBookFromAccSys(orgId, bookTypeId);
      return reciprocalService.getAllInitAcctIds(orgId, bookTypeId, bookInfo.getAccountTableId());
   }

   /**
    * Builds the account F7 filter: per master account the version valid at the current period end,
    * minus masters already holding state for the current segment, plus every account that has any
    * init-state row under this organization, book type and table, minus the ids from the
    * reference-id query.
    */
   private void beforeF7SelectAccount(ListShowParameter listShowParameter, List<QFilter> lstFilters) {
      AccountBookInfo bookInfo = this.getAccountBookCache();
      if (bookInfo != null) {
         long orgId = bookInfo.getOrgId();
         long bookTypeId = bookInfo.getBookTypeId();
         Long accountTableId = this.getAccountTableId();
         Date endDate = PeriodService.getEndDate(bookInfo.getCurPeriodId());
         Set<AccCheckAccountInfo> accCheckAccountInfos = reciVersionService.queryAccheckAccounts(orgId, accountTableId, 0L, null);
         Map<Long, Long> availableAcctMIdToAcctIdMap = new HashMap<>(8);
         // keep the account version whose validity covers the current period's end date
         for (AccCheckAccountInfo checkAccountInfo : accCheckAccountInfos) {
            for (Map.Entry<Long, Tuple<Date, Date>> entry : checkAccountInfo.getVersionDateMap().entrySet()) {
               Tuple<Date, Date> versionDate = entry.getValue();
               // Example: master 10 has version 101 ending before the current period end and
               // version 102 still valid then, so 10 maps to 102.
               if (versionDate.item1.compareTo(endDate) < 0 && versionDate.item2.compareTo(endDate) >= 0) {
                  availableAcctMIdToAcctIdMap.put(checkAccountInfo.getMasterId(), entry.getKey());
               }
            }
         }

         List<AcccuSegParam> acccuSegParams = reciprocalService.getAcccuQueryParams(bookInfo.getCurPeriodId(), accCheckAccountInfos);
         List<QFilter> customFilters = new ArrayList<>(8);
         customFilters.add(new QFilter("org", "=", orgId));
         customFilters.add(new QFilter("booktype", "=", bookTypeId));
         customFilters.add(new QFilter("accounttable", "=", accountTableId));
         String selectFields = "account, account.masterid masterid";
         Map<Long, Long> currentIndInitMap = new HashMap<>(8);
         DataSet initStateDt = reciprocalService.queryReciInitState(this.getClass().getName(), acccuSegParams, customFilters, selectFields, null);
         try (initStateDt) {
            for (Row row : initStateDt) {
               // Masters with init state under the current period's segment parameters; their
               // current version is removed from the candidates below.
               currentIndInitMap.put(row.getLong("masterid"), row.getLong("account"));
            }
         }

         Map<Long, Set<Long>> allEndInitMasterIdAndAcctIdsMap = new HashMap<>(8);
         DataSet dSet = QueryServiceHelper.queryDataSet("ReciprocalUtils.getAccAccountFilter", "gl_reci_init_state", "account, account.masterid masterid", customFilters.toArray(new QFilter[0]), null);
         try (dSet) {
            for (Row row : dSet) {
               // Groups every account with a state row here, for any period, by master id; these
               // accounts are added back to the candidates later.
               allEndInitMasterIdAndAcctIdsMap.computeIfAbsent(row.getLong("masterid"), k -> new HashSet<>(8)).add(row.getLong("account"));
            }
         }

         Iterator<Map.Entry<Long, Long>> iterator = availableAcctMIdToAcctIdMap.entrySet().iterator();

         while(iterator.hasNext()) {
            Long currentAcctMId = iterator.next().getKey();
            if (currentIndInitMap.containsKey(currentAcctMId)) {
               // Removing through the iterator avoids a ConcurrentModificationException while the
               // map is being walked.
               iterator.remove();
            }
         }

         Set<Long> availableAcctIds = new HashSet<>(availableAcctMIdToAcctIdMap.values());
         Set<Long> allEndInitAcctIds = allEndInitMasterIdAndAcctIdsMap.values().stream().flatMap(Collection::stream).collect(Collectors.toSet());
         // Accounts with state rows are added back, so a master removed above can still appear
         // through the version that holds its state.
         availableAcctIds.addAll(allEndInitAcctIds);
         Set<Long> hadEndInitAccountIds = reciprocalService.queryAccountTableRefIds(orgId, bookTypeId, accountTableId, availableAcctIds);
         availableAcctIds.removeAll(hadEndInitAccountIds);
         lstFilters.add(new QFilter("accounttable", "=", accountTableId));
         lstFilters.add(new QFilter("id", "in", availableAcctIds));
         // Tells the F7 list that an account filter has been applied.
         listShowParameter.setCustomParam("acct_filter", true);
      }
   }

   /**
    * Limits the period F7 to the book's period type and, when an account is selected, to periods
    * already recorded for any version of that account; the current period is added when no state
    * exists for it yet. Without an account the period field is disabled.
    */
   private void beforeF7SelectPeriod(List<QFilter> lstFilters) {
      AccountBookInfo bookInfo = this.getAccountBookCache();
      if (bookInfo != null) {
         lstFilters.add(new QFilter("periodtype", "=", bookInfo.getPeriodTypeId()));
         DynamicObject account = (DynamicObject)this.getModel().getValue("account");
         if (account != null) {
            long orgId = bookInfo.getOrgId();
            long bookTypeId = bookInfo.getBookTypeId();
            Long accountTableId = this.getAccountTableId();
            long masterId = account.getLong("masterid");
            List<QFilter> endInitFilters = new ArrayList<>(8);
            endInitFilters.add(new QFilter("org", "=", orgId));
            endInitFilters.add(new QFilter("booktype", "=", bookTypeId));
            endInitFilters.add(new QFilter("accounttable", "=", accountTableId));
            endInitFilters.add(new QFilter("account.masterid", "=", masterId));
            // This DataSet is iterated once, then closed.
            DataSet endInitDt = QueryServiceHelper.queryDataSet(this.getClass().getName(), "gl_reci_init_state", "account, endinitperiod", endInitFilters.toArray(new QFilter[0]), null);
            Set<Long> periodIds = new HashSet<>(8);
            endInitDt.forEach(x -> periodIds.add(x.getLong("endinitperiod")));
            endInitDt.close();
            // The current period is offered only when it is not already recorded and no state row
            // exists for the current segment parameters of this master; with no segment parameters
            // it is not added.
            if (!periodIds.contains(bookInfo.getCurPeriodId())) {
               Set<AccCheckAccountInfo> accCheckAccountInfos = reciVersionService.queryAccheckAccounts(orgId, accountTableId, 0L, Collections.singleton(masterId));
               List<AcccuSegParam> acccuSegParams = reciprocalService.getAcccuQueryParams(bookInfo.getCurPeriodId(), accCheckAccountInfos);
               if (!acccuSegParams.isEmpty()) {
                  DataSet reciInitStateDt = reciprocalService.queryReciInitState(this.getClass().getName(), acccuSegParams, endInitFilters, "id", null);
                  try (reciInitStateDt) {
                     if (!reciInitStateDt.hasNext()) {
                        periodIds.add(bookInfo.getCurPeriodId());
                     }
                  }
               }
            }

            // If no period qualifies the set is empty and the F7 shows no periods.
            lstFilters.add(new QFilter("id", "in", periodIds));
         } else {
            this.getView().setEnable(false, new String[]{"endinitperiod"});
         }
      }

   }
}
