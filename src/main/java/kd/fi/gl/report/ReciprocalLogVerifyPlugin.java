/*
 * Validates the report filter before a query runs, checking in this order: org, org view, book
 * type, account table, period type, start period, end period, period order and currency. The first
 * failing check shows a localized tip and returns false. For a missing start period it can also
 * fill both periods with the earliest ended-init period, using the page-cache key that
 * ReciprocalLogRptFilterPlugin also writes.
 */
package kd.fi.gl.report;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.IFormView;

public class ReciprocalLogVerifyPlugin extends GLRptTemplatePlugin{

	@Override
    public boolean verifyQuery(ReportQueryParam queryParam) {
		 FilterInfo filterInfo = queryParam.getFilter();
		 // An empty org selection is rejected before any other check.
		 if(this.getFilterOrg(filterInfo).size() == 0) {
		        this.getView().showTipNotification(ResManager.loadKDString("请选择核算组织。","ReciprocalLogVerifyPlugin_0","fi-gl-formplugin",new Object[0]));
		        return false;
		 }
		// 支持组织视图
	     boolean supportVirtualOrg = filterInfo.getBoolean("issupvir");
	     if(supportVirtualOrg){
	         // An org view is required only when virtual orgs are supported and exactly one org is
	         // chosen.
	         if(filterInfo.getLong("orgview") == 0L && getFilterOrg(filterInfo).size() == 1) {
	         this.getView().showTipNotification(ResManager.loadKDString("请选择组织视图。","ReciprocalLogVerifyPlugin_1","fi-gl-formplugin",new Object[0]));
	         return false;
	         }
	     }
	     
	     // 账簿类型
	     if(filterInfo.getLong("booktype") == 0L) {
	    	 this.getView().showTipNotification(ResManager.loadKDString("请选择账簿类型。","ReciprocalLogVerifyPlugin_2","fi-gl-formplugin",new Object[0]));
	         return false;
	     }
	     // 科目表
	     if(filterInfo.getLong("accounttable") == 0L) {
	    	 this.getView().showTipNotification(ResManager.loadKDString("请选择科目表","ReciprocalLogVerifyPlugin_3","fi-gl-formplugin",new Object[0]));
	         return false;
	     }
	     // 期间类型
	     if(filterInfo.getLong("periodtype")==0L) {
	    	 this.getView().showTipNotification(ResManager.loadKDString("请选择期间类型。","ReciprocalLogVerifyPlugin_4","fi-gl-formplugin",new Object[0]));
	         return false;
	     }
	     // 开始期间和结束期间
	     if(filterInfo.getLong("startperiod") == 0L) {
	    	 IFormView view = this.getView();
	    	 IDataModel model = this.getModel();
	    	 DynamicObject org = (DynamicObject)model.getValue("org");
	    	 DynamicObject booktype = (DynamicObject)model.getValue("booktype");
	    	 if(org!=null && booktype!=null) {
		    	 // 从页面缓存，查询有没有初始化
		    	 if(this.getPageCache().get(String.format("%s+%s+init", String.valueOf(org.getPkValue()),String.valueOf(booktype.getPkValue())))==null) {
		    		 long mpid = getMinInitPeriod(org,booktype);
		    		 if(mpid==0L) {
		    			 view.showTipNotification(ResManager.loadKDString("请先结束往来初始化，再查询往来核销日志。","ReciprocalLogVerifyPlugin_5","fi-gl-formplugin",new Object[0]));
				    	 return false;
			    	 }
		    		 model.setValue("startperiod", mpid);
	    			 model.setValue("endperiod", mpid);
				     // 将已经被选中的表面给页面缓存，方便在查询的时候校验
	    			 this.getPageCache().put(String.format("%s+%s+init", String.valueOf(org.getPkValue()),String.valueOf(booktype.getPkValue())),String.valueOf(mpid));
		    	 }
	    	 }
	    	 view.showTipNotification(ResManager.loadKDString("请选择开始期间。","ReciprocalLogVerifyPlugin_6","fi-gl-formplugin",new Object[0]));
	    	 return false;
	     } 
	    
	     if(filterInfo.getLong("endperiod") == 0L) {
	    	 this.getView().showTipNotification(ResManager.loadKDString("请选择结束期间。", "ReciprocalLogVerifyPlugin_7", "fi-gl-formplugin", new Object[0]));
	         return false;
	     } 
	    
	     // Start and end periods are compared by their numeric ids.
	     if(filterInfo.getLong("startperiod") > filterInfo.getLong("endperiod")) {
	    	 this.getView().showTipNotification(ResManager.loadKDString("开始期间不能大于结束期间。", "ReciprocalLogVerifyPlugin_8", "fi-gl-formplugin", new Object[0]));
	         return false;
	     }
	    
	     // Only a null currency is rejected; any non-null string passes.
	     if(filterInfo.getString("currency") == null) {
	    	 this.getView().showTipNotification(ResManager.loadKDString("请选择币种", "ReciprocalLogVerifyPlugin_9", "fi-gl-formplugin", new Object[0]));
	         return false;
	     }

	    return true;
	}
	
	/**
	 * Uses the same query as ReciprocalLogRptFilterPlugin.getMinInitPeriod. It returns 0 when org
	 * or book type is null or when no initialization has ended.
	 */
	private long getMinInitPeriod(DynamicObject org,DynamicObject booktype) {
		if(org!=null && booktype!=null) {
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
	
	
}
