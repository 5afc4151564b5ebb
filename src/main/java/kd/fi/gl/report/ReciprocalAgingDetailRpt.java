/*
 * Supports a reciprocal account aging detail report. It rejects queries that lack a booked date,
 * an expiry date or an account. It passes the aging range and an optional organization from the
 * form's show parameters into the query filter, and writes a summary text of the chosen auxiliary
 * values. After each batch of rows comes back, it fills in voucher number, period and booked date
 * with one voucher query and one period load. A hyperlink click on a row opens its voucher.
 */
package kd.fi.gl.report;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.field.BasedataEdit;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.gl.util.VoucherUtil;

/**
 * 往来账龄清单报表插件
 */
public class ReciprocalAgingDetailRpt extends GLRptTemplatePlugin {
    /**
     * The same key names both the custom show parameter and the filter item it is copied into.
     */
    private static final String AGINGDETAILORG = "agingdetailorg";


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        ReportList list = (ReportList) this.getControl("reportlistap");
        // Rows whose voucherid is blank or "0" have no voucher to open, so the click does nothing
        // for them.
        list.addHyperClickListener(clickEvent -> {
            int rowIndex = this.getModel().getEntryCurrentRowIndex("reportlistap");
            DynamicObject rowData = list.getReportModel().getRowData(rowIndex);
            String voucherId = rowData.getString("voucherid");
            if (StringUtils.isNotBlank(voucherId) && !voucherId.equals("0")) {
                this.viewVoucher(voucherId);
            }
        });
    }

    @Override
    public void beforeQuery(ReportQueryParam queryParam) {
        super.beforeQuery(queryParam);
        IDataModel model = this.getModel();
        //账龄区间
        Object agingRangeMap = this.getView().getFormShowParameter().getCustomParam("agingrange");
        Object agingDetailOrg = this.getView().getFormShowParameter().getCustomParam(AGINGDETAILORG);
        // The organization item is added only when the parameter exists, but the aging range is
        // added even when it is null.
        if (null != agingDetailOrg) {
            queryParam.getFilter().addFilterItem(AGINGDETAILORG, agingDetailOrg);
        }
        queryParam.getFilter().addFilterItem("agingrange", agingRangeMap);
        // Each entry row turns into "type:name1,name2", and the segments are joined with ";". For
        // example, two rows give "Customer:A,B;Supplier:C", which is stored in assgrptxt.
        DynamicObjectCollection entryentity = model.getEntryEntity("entryentity");
        List<String> assgrpNameList = new ArrayList<>();
        for (DynamicObject row : entryentity) {
            DynamicObject fieldname = row.getDynamicObject("fieldname");
            if (fieldname == null) {
                continue;
            }
            String valueSource = fieldname.getString("valuesource.number");
            DynamicObjectCollection valNameColl = row.getDynamicObjectCollection("value");
            Set<Long> valIdSet = new HashSet<Long>();
            List<String> nameList = new ArrayList<String>();
            for (DynamicObject val : valNameColl) {
                Long id = val.getLong("fbasedataid_id");
                valIdSet.add(id);
            }
            // The ids selected in the multi-select "value" field are resolved to display names
            // through the name property of the entity named by the field's value source.
            QFilter idFilter = new QFilter("id", "in", valIdSet);
            BasedataEntityType entity = (BasedataEntityType) MetadataServiceHelper.getDataEntityType(valueSource);
            String nameProp = entity.getNameProperty();
            DynamicObjectCollection doc = QueryServiceHelper.query(valueSource, nameProp + " name", idFilter.toArray());
            for (DynamicObject val : doc) {
                nameList.add(val.getString("name"));
            }
            String typeName = fieldname.getString("name");
            // A missing type name becomes empty, so that segment starts with ":".
            typeName = typeName == null ? "" : typeName;
            String valName = String.join(",", nameList);
            String name = typeName + ":" + valName;
            assgrpNameList.add(name);
        }
        String assgrpName = String.join(";", assgrpNameList);
        model.setValue("assgrptxt", assgrpName);
    }


    @Override
    public boolean verifyQuery(ReportQueryParam queryParam) {
        FilterInfo filterInfo = queryParam.getFilter();
        // The checks run in order, and the first missing value shows its tip and stops the query
        // before the parent checks run.
        if (filterInfo.getDate("bookeddate") == null) {
            this.getView().showTipNotification(ResManager.loadKDString("请输入记账日期。", "ReciprocalAgingDetailRpt_0", "fi-gl-formplugin"));
            return false;
        }
        if (filterInfo.getDate("expiredate") == null) {
            this.getView().showTipNotification(ResManager.loadKDString("请输入截止日期。", "ReciprocalAgingDetailRpt_1", "fi-gl-formplugin"));
            return false;
        }
        // Only a null account collection is rejected here.
        if (filterInfo.getDynamicObjectCollection("account") == null) {
            this.getView().showTipNotification(ResManager.loadKDString("请输入科目", "ReciprocalAgingDetailRpt_2", "fi-gl-formplugin"));
            return false;
        }
        return super.verifyQuery(queryParam);
    }


    @Override
    public void processRowData(String gridPK, DynamicObjectCollection rowData, ReportQueryParam queryParam) {
        super.processRowData(gridPK, rowData, queryParam);
        if (Objects.isNull(rowData) || rowData.size() == 0) {
            return;
        }
        // 凭证id
        Map<Long, VoucherVo> vchIdMap = new HashMap<>(rowData.size());
        // The map starts with a null value for each row's voucher id, so its keys give the
        // distinct ids for one IN query. Ids with no voucher found keep null, and those rows are
        // left unchanged below.
        rowData.forEach(v -> vchIdMap.put(v.getLong("voucherid"), null));

        // 期间
        Map<Long, DynamicObject> periodIdMap = new HashMap<>(rowData.size());

        // 查询凭证
        QFilter vchIdfilter = new QFilter("id", "in", vchIdMap.keySet());
        // try-with-resources closes the DataSet once all its rows are read.
        try (DataSet dataSet = this.queryVoucher(vchIdfilter.toArray())) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                Long periodId = row.getLong("period");
                // Period ids are gathered the same way, so that each period is loaded once for the
                // whole batch.
                periodIdMap.put(periodId, null);
                vchIdMap.put(row.getLong("id"), new VoucherVo(row.getString("vouchernumber"), periodId, row.getDate("bookeddate1")));
            }
        }

        // 查询期间
        QFilter periodfilter = new QFilter("id", "in", periodIdMap.keySet());
        // A period id with no loaded record keeps null, so the row's period is set to null.
        DynamicObject[] periodDynColl = BusinessDataServiceHelper.load("bd_period", "id,name", periodfilter.toArray());
        for (DynamicObject dyn : periodDynColl) {
            periodIdMap.put(dyn.getLong("id"), dyn);
        }
        //数据行
        rowData.forEach(v -> {
            VoucherVo vchVo = vchIdMap.get(v.getLong("voucherid"));
            // The voucher number, period and booked date are overwritten only when the voucher was
            // found.
            if (Objects.nonNull(vchVo)) {
                v.set("vouchernumber", vchVo.getVouchernumber());
                v.set("period", periodIdMap.get(vchVo.getPeriodId()));
                v.set("bookeddate1", vchVo.getBookeddate1());
            }
        });
    }


    private DataSet queryVoucher(QFilter[] filters) {
        // The booked date is aliased to bookeddate1 to match the report's column name.
        String selectField = "id,vouchertype.name typename,billno,period,bookeddate bookeddate1";
        DataSet dt = QueryServiceHelper.queryDataSet("gl_reciprocal_queryvoucher", "gl_voucher", selectField, filters, null);
        // The voucher number is the type name, a space and the bill number; for example, type "T"
        // and billno "0005" give "T 0005".
        dt = dt.select(new String[]{"id", "typename+' '+billno vouchernumber", "period", "bookeddate1"});
        return dt;
    }


    @Override
    protected BasedataEdit getOrgEdit() {
        return (BasedataEdit) this.getControl("orgs");
    }

    @Override
    protected List<Long> getOrgValue() {
        // Each entry of the multi-select orgs field holds its organization id in fbasedataid_id.
        DynamicObjectCollection orgs = (DynamicObjectCollection) this.getModel().getValue("orgs");
        return orgs.stream().map(x -> x.getLong("fbasedataid_id")).collect(Collectors.toList());
    }

    @Override
    protected void setDefaultOrg(Long orgId) {
        // A null or 0 id clears the field; any other id is set as a one-element selection.
        if (orgId == null || orgId == 0) {
            this.getModel().setValue("orgs", null);
        } else {
            this.getModel().setValue("orgs", new Long[]{orgId});
        }
    }

    @Override
    protected List<Long> getFilterOrg(FilterInfo filterInfo) {
        List<Long> result = new ArrayList<>();
        // The filter item's value is a list of DynamicObjects whose "id" is read. A missing item
        // or a null value yields an empty list.
        FilterItemInfo itemInfo = filterInfo.getFilterItem("orgs");
        if (itemInfo != null) {
            @SuppressWarnings("unchecked")
            List<DynamicObject> value = (List<DynamicObject>) itemInfo.getValue();
            if (value != null) {
                for (DynamicObject dyn : value) {
                    result.add(dyn.getLong("id"));
                }
            }
        }
        return result;
    }

    public void viewVoucher(String id) {
        // The id must parse as a long; the click handler passes only non-blank values other than
        // "0".
        VoucherUtil.hyperVoucher(Long.parseLong(id), this.getView());
    }


    /**
     * 凭证相关信息
     */
    static class VoucherVo {
        /**
         * Holds the three voucher values that processRowData copies onto matching report rows.
         */
        private String vouchernumber;
        private Long periodId;
        private Date bookeddate1;

        public VoucherVo(String vouchernumber, Long period, Date bookeddate1) {
            this.vouchernumber = vouchernumber;
            this.periodId = period;
            this.bookeddate1 = bookeddate1;
        }

        public String getVouchernumber() {
            return vouchernumber;
        }

        public Long getPeriodId() {
            return periodId;
        }

        public Date getBookeddate1() {
            return bookeddate1;
        }
    }
}
