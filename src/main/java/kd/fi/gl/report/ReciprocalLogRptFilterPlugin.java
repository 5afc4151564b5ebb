/*
 * Drives the filter form and result grid of the reciprocal write-off log report. On initialize it
 * points the voucher filter grid at gl_voucher with a fixed field list. F7 listeners narrow the
 * account, auxiliary-item and period pickers using the org, book type, account table and end
 * period held in the model. New data and org or book type changes reset both periods to the
 * earliest period whose reciprocal initialization has ended, caching it in the page cache for
 * ReciprocalLogVerifyPlugin. processRowData recomputes running balances and fills voucher numbers,
 * creators and account number and name from batch loads.
 */
package kd.fi.gl.report;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.gl.business.GLServiceFactory;
import kd.fi.gl.interfaces.service.reciprocal.IReciprocalService;
import kd.fi.gl.reciprocal.ReciprocalUtils;
import kd.fi.gl.util.GLUtil;
import kd.fi.gl.util.VoucherUtil;

/**
 * 往来核销查询-核销日志查询报表过滤界面插件
 */
public class ReciprocalLogRptFilterPlugin extends AbstractReportFormPlugin{

	@Override
	public void initialize() {
		super.initialize();
		// The entity number has to be set before setVoucherFilterFields, because the field keys
		// listed there are resolved against the gl_voucher entity.
		FilterGrid filterGrid = this.getControl("voucherfiltergridap");
		// 过滤字段的切换，使用这个方式
		filterGrid.setEntityNumber("gl_voucher");
		this.setVoucherFilterFields(filterGrid);
	}
	
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// 科目字段
		BasedataEdit account = this.getControl("account");
		// Before the account picker opens: with no end period the picker is cancelled with a tip;
		// otherwise only leaf accounts that pass the reciprocal service's end-of-initialization
		// filter are listed.
		account.addBeforeF7SelectListener(evt -> {
			ListShowParameter param = (ListShowParameter) evt.getFormShowParameter();
			IDataModel model = this.getModel();
			// 结束期间
			DynamicObject endPeriod = (DynamicObject)model.getValue("endperiod");
			if(endPeriod == null) {
				getView().showTipNotification(ResManager.loadKDString("结束期间不能为空。","ReciprocalAutoWriteOffPlugin_14","fi-gl-formplugin",new Object[0]));
				evt.setCancel(true);
				return ;
			}
			long periodId = endPeriod.getLong("id");
			// 组织
			DynamicObject org = (DynamicObject)model.getValue("org");
			// 账簿类型
			DynamicObject bookType = (DynamicObject)model.getValue("booktype");
			// 科目表
			DynamicObject accountTable = (DynamicObject)model.getValue("accounttable");
			
			IReciprocalService reciprocalService = GLServiceFactory.getService(IReciprocalService.class);
			// The filter covers the single selected org together with the book type, account table
			// and end period; the last argument is passed as null. Org, book type and account
			// table are dereferenced without a null check.
			QFilter acctFilter = reciprocalService.queryEndInitFilter(Collections.singleton((Long) org.getPkValue()),
					(Long) bookType.getPkValue(), (Long) accountTable.getPkValue(),
					periodId, null);
						
			QFilter qf = new QFilter("isleaf","=",true).and(acctFilter);
			param.getListFilterParameter().getQFilters().add(qf);
		});
		// 辅助核算项目
		BasedataEdit assgrp = this.getControl("fieldname");
		// Gathers the asstactitem ids from every check-item entry flagged enaccheck on every
		// selected account, reading each account through its fbasedataid. If no account is
		// selected or none has such an item, no filter is added and the picker lists every item.
		assgrp.addBeforeF7SelectListener(evt -> {
			ListShowParameter param = (ListShowParameter) evt.getFormShowParameter();
			
			DynamicObjectCollection accts = (DynamicObjectCollection) this.getModel().getValue("account");
			List<Object> assgrpIds = new ArrayList<>();
			for(DynamicObject dyo : accts) {
				DynamicObject acct = dyo.getDynamicObject("fbasedataid");
				DynamicObjectCollection entry = acct.getDynamicObjectCollection("checkitementry");
				for(DynamicObject item : entry) {
					boolean isAccheck = item.getBoolean("enaccheck");
					if(isAccheck) {
						DynamicObject asstactitem = item.getDynamicObject("asstactitem");
						assgrpIds.add(asstactitem.getPkValue());
					}
				}
			}
			if(!assgrpIds.isEmpty()) {
				QFilter qf = new QFilter("id","in",assgrpIds);
				param.getListFilterParameter().getQFilters().add(qf);
				param.getListFilterParameter().getQFilters();
			}
		});
		// 报表列表超链接
		ReportList control = this.getControl("reportlistap");
		control.addHyperClickListener(evt -> {
			// The clicked row is taken from the grid's current row index, not from the click
			// event.
			int rowIndex = this.getModel().getEntryCurrentRowIndex("reportlistap");
			DynamicObject rowData = control.getReportModel().getRowData(rowIndex);
			String name = evt.getFieldName();
			DynamicObject org = (DynamicObject)this.getModel().getValue("org");
			if("reciprocalvoucherno".equals(name)) {
				// 对方凭证
				long vid = rowData.getLong("buyervoucherid");
				// A voucher id of 0 means the row has no voucher, so the click does nothing.
				if(vid!=0L) {
					VoucherUtil.hyperVoucher(org.getLong("id"),vid,getView());
				}
			} else if("writeoffvoucherno".equals(name)) {
				// 核销凭证
				long vid = rowData.getLong("writeoffvoucherid");
				if(vid!=0L) {
					VoucherUtil.hyperVoucher(org.getLong("id"),vid,getView());
				}
			}
		});
		
		// 开始期间
		BasedataEdit speriod = this.getControl("startperiod");
		// Start-period picker: lists only period ids at or above the earliest ended-init period
		// for the current org and book type.
		speriod.addBeforeF7SelectListener(evt -> {
			IDataModel model = this.getModel();
			DynamicObject org = (DynamicObject)model.getValue("org");
			DynamicObject booktype = (DynamicObject)model.getValue("booktype");
			long mpid = getMinInitPeriod(org,booktype);
			ListShowParameter param = (ListShowParameter) evt.getFormShowParameter();
			if(mpid!=0L) {
				QFilter qf = new QFilter("id",">=",mpid);
				param.getListFilterParameter().getQFilters().add(qf);
			} else {
				// 如果找不到最小启用的，就不显示任何期间
				QFilter qf = new QFilter("id","<",0);
				param.getListFilterParameter().getQFilters().add(qf);
			}
		});
		
		// 结束期间
		BasedataEdit eperiod = this.getControl("endperiod");
		// End-period picker: uses the same lower bound as the start-period picker.
		eperiod.addBeforeF7SelectListener(evt -> {
			IDataModel model = this.getModel();
			DynamicObject org = (DynamicObject)model.getValue("org");
			DynamicObject booktype = (DynamicObject)model.getValue("booktype");
			long mpid = getMinInitPeriod(org,booktype);
			ListShowParameter param = (ListShowParameter) evt.getFormShowParameter();
			if(mpid!=0L) {
				QFilter qf = new QFilter("id",">=",mpid);
				param.getListFilterParameter().getQFilters().add(qf);
			} else {
				// 如果找不到最小启用的，就不显示任何期间
				QFilter qf = new QFilter("id","<",0);
				param.getListFilterParameter().getQFilters().add(qf);
			}
		});
	}
	
	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		String key = e.getProperty().getName();
		// Only the first entry of the change set is read.
		ChangeData data = e.getChangeSet()[0];
		Object newVal = data.getNewValue();
		switch (key) {
        case "org":
        case "booktype":
        	// Changing org or book type can change the earliest ended-init period, so both periods
        	// are recomputed.
        	this.initPeriod();
        	break;
            
        case "endperiod":
        	// A cleared end period leaves the account value as it is. A new end period lets
        	// ReciprocalUtils.setAccount reset the accounts for the new org, account table, book
        	// type and period.
        	if(newVal != null) {
        		// 更新可查询的科目
        		Long orgId = (Long)this.getModel().getValue("org_id");
        		Long bookTypeId = (Long)this.getModel().getValue("booktype_id");
               	// 查询科目 依赖 会计主体
                Long accountTableId = (Long)this.getModel().getValue("accounttable_id");
                // 当前年期
                DynamicObject periodDyn = (DynamicObject) newVal;
                Long endPeriodId = (Long) periodDyn.getPkValue();
                ReciprocalUtils.setAccount(this.getModel(),Collections.singleton(orgId), accountTableId, bookTypeId, endPeriodId);
        	}
        	break;
        default:
        	
        }

	}
	
	@Override
	public void afterCreateNewData(EventObject e) {
		this.initCurrency();
		// Currency items are filled before the periods are defaulted.
		this.initPeriod();
	}

	private void initCurrency() {
		ComboEdit currency = (ComboEdit)this.getControl("currency");
		currency.setComboItems(ReportUtils.getCurrencyItems(false, true));
	}
	/**
	 * 所有币种
	 */
	private static LocaleString getAllCurrency() {
		return new LocaleString(ResManager.loadKDString("所有币种","ReciprocalLogRptFilterPlugin_0","fi-gl-formplugin",new Object[0]));
	}
	private void initPeriod() {
		IDataModel model = this.getModel();
		// 初始化默认开始期间和结束期间，这里不是选中最小的期间，而是根据最小是否已经结束初始化来确定
		DynamicObject org = (DynamicObject)model.getValue("org");
		DynamicObject booktype = (DynamicObject)model.getValue("booktype");
		// Returns 0 when org or book type is null or when no initialization has ended.
		long mpid = getMinInitPeriod(org,booktype);
		if(mpid!=0L) {
			model.setValue("startperiod",mpid);
			model.setValue("endperiod",mpid);
			// 将已经被选中的表面给页面缓存，方便在查询的时候校验
			this.getPageCache().put(String.format("%s+%s+init", String.valueOf(org.getPkValue()),String.valueOf(booktype.getPkValue())),String.valueOf(mpid));
		} else {
			// With no ended initialization both periods are cleared, so verifyQuery stops at the
			// start-period check.
			model.setValue("startperiod",null);
			model.setValue("endperiod",null);
		}
	}
	
	/**
	 * 查询已结束往来初始化的最小期间，没有则返回0
	 */
	private long getMinInitPeriod(DynamicObject org,DynamicObject booktype) {
		if(org!=null && booktype!=null) {
			// MIN over no matching rows still returns one row with a null mpid, which is turned
			// into 0 below. A result of 0 stands for "none found" everywhere in this form.
			String sql = String.format("select min(fendinitperiod) mpid from t_gl_reci_init_state where forgid = %s and fbooktypeid = %s and fisendinit='1'",org.getPkValue(),booktype.getPkValue());
			try(DataSet initState = DB.queryDataSet("fi.gl.ReciprocalAcctQueryRpt.initstate", DBRoute.of("gl"),sql)){
				if(initState.hasNext()) {
					Row row = initState.next();
					if(row.get("mpid")==null) {
						return 0L;
					}
					return row.getLong("mpid");
				}
			}
		} 
		return 0L;
	}
	
	/**
	 * First pass: collects voucher and account ids and computes balances. If a row's reciprocal
	 * amount has sign type 1, balance = reciprocal − write-off; otherwise balance = reciprocal +
	 * write-off. Consecutive rows sharing the same id form a chain: each later row's reciprocal
	 * amounts are overwritten with the previous row's balance before its own write-off is applied.
	 * Example: id 7, reciprocalfor 100, sign 1, writeofffor 30 gives balfor 70. The next id-7 row
	 * with writeofffor 20 gets reciprocalfor 70 and balfor 50. The sign comes from each row's own
	 * original reciprocal amount.
	 */
	@Override
	public void processRowData(String gridPK, DynamicObjectCollection rowData, ReportQueryParam queryParam) {
		//长度优化
		List<Long> buyervoucherids = new ArrayList<>(rowData.size());
		List<Long> writeoffvoucherids = new ArrayList<>(rowData.size());
		List<Long> acctIds = new ArrayList<>(rowData.size());
		long acccurrent = 0L;//记录上一条数据
		int i = 0;//记录当前执行的条数
		//金额临时变量
		BigDecimal reciprocalfor = BigDecimal.ZERO;
		BigDecimal reciprocallocal =BigDecimal.ZERO;
		for (DynamicObject dynamicObject : rowData) {
			//对方凭证和核销凭证id
			buyervoucherids.add(dynamicObject.getLong("buyervoucherid"));
			writeoffvoucherids.add(dynamicObject.getLong("writeoffvoucherid"));
			//科目id
			acctIds.add(dynamicObject.getLong("accountid_id"));
			
			BigDecimal reciprocalForTemp = dynamicObject.getBigDecimal("reciprocalfor");
			BigDecimal reciprocalLocalTemp = dynamicObject.getBigDecimal("reciprocallocal");
			//核销方向
			int reciprocalLocalSign = ReciprocalUtils.getAmountSignType(reciprocalLocalTemp);
			int reciprocalForSign = ReciprocalUtils.getAmountSignType(reciprocalForTemp);
			BigDecimal writeoffForTemp = dynamicObject.getBigDecimal("writeofffor");
			BigDecimal writeoffLocalTemp = dynamicObject.getBigDecimal("writeofflocal");
			//balfor 余额
			BigDecimal balfor = reciprocalForSign == 1? reciprocalForTemp.subtract(writeoffForTemp):reciprocalForTemp.add(writeoffForTemp);
			BigDecimal ballocal = reciprocalLocalSign == 1? reciprocalLocalTemp.subtract(writeoffLocalTemp):reciprocalLocalTemp.add(writeoffLocalTemp);
			
			// The first row and a row whose id differs from the previous one are handled alike:
			// the balance is computed from the row's own amounts. i only separates the first row.
			if(i == 0) {
				//第一条
				acccurrent = dynamicObject.getLong("id");
				dynamicObject.set("balfor",balfor);
				dynamicObject.set("ballocal",ballocal);
				//余额放入临时变量
				reciprocalfor = balfor;
				reciprocallocal = ballocal;
				i++;
			} else if (acccurrent != dynamicObject.getLong("id")){
				//与上一条id不同，重新计算余额
				acccurrent = dynamicObject.getLong("id");
				dynamicObject.set("balfor",balfor);
				dynamicObject.set("ballocal",ballocal);
				//余额放入临时变量
				reciprocalfor = balfor;
				reciprocallocal = ballocal;
			} else {
				dynamicObject.set("reciprocalfor", reciprocalfor);
				dynamicObject.set("reciprocallocal", reciprocallocal);
				balfor = reciprocalForSign == 1? reciprocalfor.subtract(writeoffForTemp):reciprocalfor.add(writeoffForTemp);
				ballocal = reciprocalLocalSign == 1? reciprocallocal.subtract(writeoffLocalTemp):reciprocallocal.add(writeoffLocalTemp);
				dynamicObject.set("balfor",balfor);
				dynamicObject.set("ballocal",ballocal);
				//余额放入临时变量
				reciprocalfor = balfor;
				reciprocallocal = ballocal;
			}
		}
		
		/**
		 * 获取会计凭证信息
		 */
		//对方凭证
			DynamicObject[] buyervoucherData = BusinessDataServiceHelper.load(
					"gl_voucher",
					"id,billno,bizdate,bookeddate,entries.edescription edescription,entries.businessnum businessnum,creator",
					new QFilter[] {
							new QFilter("id","in",buyervoucherids)
					});
			//核销凭证
			DynamicObject[] writeoffvoucherData = BusinessDataServiceHelper.load(
					"gl_voucher",
					"id,billno,bookeddate,creator",
					new QFilter[] {
							new QFilter("id","in",writeoffvoucherids)
					});
			// Loaded vouchers are keyed by id. A row whose voucher is not found keeps its
			// voucher-number and creator fields unchanged.
			Map<Long,DynamicObject> buyerMap = new HashMap<>(buyervoucherData.length);
			Map<Long,DynamicObject> writeoffMap = new HashMap<>(writeoffvoucherData.length);
			for(DynamicObject dyn : buyervoucherData) {
				buyerMap.put(dyn.getLong("id"), dyn);
			}
			for(DynamicObject dyn : writeoffvoucherData) {
				writeoffMap.put(dyn.getLong("id"), dyn);
			}
			/**
			 * 获取科目信息
			 */
			Map<Long,DynamicObject> acctMap = new HashMap<>(acctIds.size());
			// All account ids are loaded in one query; duplicate ids in acctIds only repeat values
			// in the IN list.
			DynamicObject[] acctDyns = BusinessDataServiceHelper.load(
					"bd_accountview",
					"id,number",
					new QFilter[] {
							new QFilter("id","in",acctIds)
					});
			for(DynamicObject dyn : acctDyns) {
				acctMap.put(dyn.getLong("id"),dyn );
			}
			
			// Second pass: copies voucher numbers, creators and account number and name onto each
			// row.
			for (DynamicObject dynamicObject : rowData) {
				if(buyerMap!=null) {
					//对方凭证号
					DynamicObject buyerDynamicObject = buyerMap.get(dynamicObject.getLong("buyervoucherid"));
					if(dynamicObject!=null && buyerDynamicObject!=null) {
						dynamicObject.set("reciprocalvoucherno", buyerDynamicObject.getString("billno"));
						// 凭证制单人
						Object creator = buyerDynamicObject.get("creator");
						if(creator!=null) {
							dynamicObject.set("reciprocalvoucheruser", creator);
						}
					}	
				}
				// 核销凭证号
				if(writeoffMap!= null) {
					DynamicObject writeoffvoucher = writeoffMap.get(dynamicObject.getLong("writeoffvoucherid"));
					if(writeoffvoucher !=null) {
						String writeoffvoucherno = writeoffvoucher.getString("billno");
						// The write-off voucher's creator is copied only when its bill number is
						// non-null.
						if(dynamicObject!=null && writeoffvoucherno!=null) {
							dynamicObject.set("writeoffvoucherno", writeoffvoucherno);
							// 凭证制单人
							Object creator = writeoffvoucher.get("creator");
							if(creator!=null) {
								dynamicObject.set("writeoffvoucheruser", creator);
							}
						}
					}
				}
				//添加科目编码和名称
				long acctId = dynamicObject.getLong("accountid_id");
				if(Objects.nonNull(acctMap.get(acctId))) {
					DynamicObject acctDyn = acctMap.get(acctId);
					dynamicObject.set("accountnumber",acctDyn.getString("number"));
					// The name field to read is chosen by GLUtil.getAcctNameBySysParam from the
					// row's own org, so rows from different orgs may use different name fields.
					dynamicObject.set("accountname",acctDyn.getString(GLUtil.getAcctNameBySysParam(dynamicObject.getLong("org"))));
				}
				
			}
	}
	
	private void setVoucherFilterFields(FilterGrid filterGrid) {
		// The filter grid offers exactly these 19 voucher fields; basedata fields such as creator
		// are filtered by their number.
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
