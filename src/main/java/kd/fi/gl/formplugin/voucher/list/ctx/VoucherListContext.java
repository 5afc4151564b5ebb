/*
 * Holds the settings of one call on the voucher list's data provider, filled in through setters
 * and read by its collaborators. VoucherListContextEnhancer resets the query builder's start and
 * limit and sets page 1 for exports and select-all. VoucherQueryFactory reads the page number to
 * build the id query. No getters are shown for the data entity types or the SQL flag; toString is
 * the only code here that reads them.
 */
package kd.fi.gl.formplugin.voucher.list.ctx;

import java.util.Map;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.list.QueryBuilder;
import kd.fi.gl.formplugin.voucher.list.enums.QueryType;

/** What one call on the voucher list's data provider works with. */
public class VoucherListContext {
    private QueryBuilder queryBuilder;
    private MainEntityType entityType;
    private Map<String, MainEntityType> dataEntityTypes;
    private boolean forceSqlQuery;
    private boolean selectEntry;
    /**
     * The page counted from 1, as PageUtil.getPageNumber derives it: start 40 with limit 20 gives
     * 40 / 20 + 1 = 3, and a limit of 0 or less gives 1.
     */
    private int pageNumber;
    private QueryType queryType;

    public QueryBuilder getQueryBuilder() {
        return queryBuilder;
    }

    public void setQueryBuilder(QueryBuilder queryBuilder) {
        this.queryBuilder = queryBuilder;
    }

    public MainEntityType getEntityType() {
        return entityType;
    }

    public void setEntityType(MainEntityType entityType) {
        this.entityType = entityType;
    }

    public void setDataEntityTypes(Map<String, MainEntityType> dataEntityTypes) {
        this.dataEntityTypes = dataEntityTypes;
    }

    public void setForceSqlQuery(boolean forceSqlQuery) {
        this.forceSqlQuery = forceSqlQuery;
    }

    public boolean isSelectEntry() {
        return selectEntry;
    }

    public void setSelectEntry(boolean selectEntry) {
        this.selectEntry = selectEntry;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public QueryType getQueryType() {
        return queryType;
    }

    public void setQueryType(QueryType queryType) {
        this.queryType = queryType;
    }

    @Override
    public String toString() {
        // A null entity type or type map prints as null instead of throwing, and only the map's
        // keys are printed.
        return "VoucherListContext{queryType=" + queryType + ", entity=" + (entityType == null ? null : entityType.getName())
                + ", types=" + (dataEntityTypes == null ? null : dataEntityTypes.keySet()) + ", forceSqlQuery=" + forceSqlQuery
                + ", selectEntry=" + selectEntry + ", pageNumber=" + pageNumber + "}";
    }
}
