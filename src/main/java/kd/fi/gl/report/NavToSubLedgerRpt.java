/*
 * Makes a filter by copying book type, periods and currency from the source report's filter and
 * laying the builder's items over them. It then opens the target report with that filter in a new
 * main tab. The two builders differ in the report id and in the keys they offer.
 */
package kd.fi.gl.report;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.report.ReportShowParameter;

/** Opens a ledger report in a new tab, on the periods, book type and currency of the report it is reached from. */
public class NavToSubLedgerRpt {
    private final String reportId;
    private final ReportQueryParam from;
    private final IFormView view;
    private final Map<String, Object> items;

    /**
     * Package-private, so instances come from the builders' build methods.
     */
    NavToSubLedgerRpt(String reportId, ReportQueryParam from, IFormView view, Map<String, Object> items) {
        this.reportId = reportId;
        this.from = from;
        this.view = view;
        this.items = items;
    }

    public void apply() {
        FilterInfo current = from.getFilter();
        Map<String, Object> values = new LinkedHashMap<>();
        // Only these four keys carry over from the source filter. Org, account and assist group
        // come only from items.
        for (String key : new String[] {"booktype", "startperiod", "endperiod", "currency"}) {
            values.put(key, current.getValue(key));
        }
        // putAll runs after the copy, so an item with the same key as a copied value overrides it.
        values.putAll(items);
        ReportQueryParam queryParam = new ReportQueryParam();
        queryParam.setFilter(new FilterInfo(values));
        ReportShowParameter report = new ReportShowParameter();
        report.setFormId(reportId);
        // The report opens as a new tab in the main page and leaves the current view in place.
        report.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        report.setQueryParam(queryParam);
        view.showForm(report);
    }

    /** The sub-ledger (gl_rpt_subledger) of an org and account. */
    public static class SLBuilder {
        private final ReportQueryParam from;
        private final IFormView view;
        private final Map<String, Object> items = new LinkedHashMap<>();

        public SLBuilder(ReportQueryParam from, IFormView view) {
            this.from = from;
            this.view = view;
        }

        /**
         * orgId takes a primitive long, so org is never null. accountId takes a Long and can put a
         * null account into the filter.
         */
        public SLBuilder orgId(long orgId) {
            items.put("org", orgId);
            return this;
        }

        public SLBuilder accountId(Long accountId) {
            items.put("account", accountId);
            return this;
        }

        public NavToSubLedgerRpt build() {
            return new NavToSubLedgerRpt("gl_rpt_subledger", from, view, items);
        }
    }
}
