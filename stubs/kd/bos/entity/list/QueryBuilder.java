// Stand-in for the host platform: what a list asks its data provider for: entity, fields, filters, order, page, whether all rows are selected.
package kd.bos.entity.list;

import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public class QueryBuilder {
    private MainEntityType entityType;
    private String selectFields;
    private QFilter[] filters = new QFilter[0];
    private String orderBy;
    private int start;
    private int limit;
    private boolean selectedAllRows;

    public MainEntityType getEntityType() {
        return entityType;
    }

    public void setEntityType(MainEntityType entityType) {
        this.entityType = entityType;
    }

    public String getSelectFields() {
        return selectFields;
    }

    public void setSelectFields(String selectFields) {
        this.selectFields = selectFields;
    }

    public QFilter[] getFilters() {
        return filters;
    }

    public void setFilters(QFilter[] filters) {
        this.filters = filters;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    /** Rows of a page; 0 for all. */
    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public boolean isSelectedAllRows() {
        return selectedAllRows;
    }

    public void setSelectedAllRows(boolean selectedAllRows) {
        this.selectedAllRows = selectedAllRows;
    }
}
