// Stand-in for the host platform: the base of a report's query plug-in, which gives the rows for a filter.
package kd.bos.entity.report;

import kd.bos.algo.DataSet;

public abstract class AbstractReportListDataPlugin {
    public abstract DataSet query(ReportQueryParam queryParam, Object selectedObj);
}
