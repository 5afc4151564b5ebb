// Stand-in for the host platform: what gives a list its rows, counts and totals, from the query builder the list prepares.
package kd.bos.mvc.list;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.list.QueryBuilder;
import kd.bos.entity.list.QueryResult;
import kd.bos.entity.list.SummaryResult;
import kd.bos.stub.Query;

public class ListDataProvider {
    private QueryBuilder queryBuilder;
    private List<ListField> visibleSelectFieldList = new ArrayList<>();

    /**
     * The list hands the builder of its next query and its columns; with all rows selected only ids when the provider
     * says so, but an export task reads every column.
     */
    public void setQueryBuilder(QueryBuilder queryBuilder) {
        boolean export = "kd.bos.mvc.export.ExportListTask".equals(kd.bos.context.OperationContext.get().getFormName());
        if (queryBuilder.isSelectedAllRows() && isOnlyPK4SelectedAllRows() && !export) {
            queryBuilder.setSelectFields("id");
        }
        this.queryBuilder = queryBuilder;
    }

    public void setVisibleSelectFieldList(List<ListField> fields) {
        this.visibleSelectFieldList = fields;
    }

    public QueryBuilder getQueryBuilder() {
        return queryBuilder;
    }

    public MainEntityType getEntityType() {
        return queryBuilder.getEntityType();
    }

    public Map<String, MainEntityType> getDataEntityTypes() {
        return Map.of(getEntityType().getName(), getEntityType());
    }

    public boolean isForceSqlQuery() {
        return false;
    }

    public List<ListField> getVisibleSelectFieldList() {
        return visibleSelectFieldList;
    }

    protected boolean isOnlyPK4SelectedAllRows() {
        return false;
    }

    protected boolean isRegisterProperty() {
        return false;
    }

    /** The rows of the builder, one per entry row where entry fields are selected, a page of them. */
    public DynamicObjectCollection getData(int start, int limit) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        rows.addAll(Query.selectObjects(getEntityType().getName(), queryBuilder.getSelectFields(), queryBuilder.getFilters(), queryBuilder.getOrderBy()));
        return page(rows, start, limit);
    }

    /** Rows start to start + limit (all from start for limit 0). */
    public static DynamicObjectCollection page(DynamicObjectCollection rows, int start, int limit) {
        DynamicObjectCollection page = new DynamicObjectCollection();
        page.addAll(rows.subList(Math.min(start, rows.size()), limit <= 0 ? rows.size() : Math.min(rows.size(), start + limit)));
        return page;
    }

    public QueryResult getQueryResult() {
        return new QueryResult(getData(queryBuilder.getStart(), queryBuilder.getLimit()));
    }

    /** How many rows the builder gives. */
    public int getRealCount() {
        return Query.selectObjects(getEntityType().getName(), queryBuilder.getSelectFields(), queryBuilder.getFilters(), null).size();
    }

    /** How many objects the builder gives. */
    public int getBillDataCount() {
        try (DataSet ids = Query.select(getEntityType().getName(), "id", queryBuilder.getFilters(), null)) {
            return ids.count("id", true);
        }
    }

    /** The total of each amount column over the builder's rows. */
    public List<SummaryResult> getSummaryResults() {
        Map<String, BigDecimal> sums = new LinkedHashMap<>();
        try (DataSet rows = Query.select(getEntityType().getName(), queryBuilder.getSelectFields(), queryBuilder.getFilters(), null)) {
            for (Row row : rows) {
                row.values().forEach((column, value) -> {
                    if (value instanceof BigDecimal) {
                        sums.merge(column, (BigDecimal) value, BigDecimal::add);
                    }
                });
            }
        }
        List<SummaryResult> results = new ArrayList<>();
        sums.forEach((column, sum) -> results.add(new SummaryResult(column, sum)));
        return results;
    }
}
