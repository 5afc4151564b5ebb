// Stand-in for the host platform: a report form's view, which knows its current query parameter.
package kd.bos.report;

import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.IFormView;

public interface IReportView extends IFormView {
    ReportQueryParam getQueryParam();
}
