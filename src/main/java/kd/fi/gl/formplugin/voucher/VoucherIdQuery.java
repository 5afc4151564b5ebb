package kd.fi.gl.formplugin.voucher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.list.IQuery;
import kd.bos.entity.list.QueryBuilder;
import kd.bos.entity.list.QueryResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/** Reads a page of vouchers by their ids first, then every selected row (one per entry row) of those vouchers. */
public class VoucherIdQuery implements IQuery {
    private final int pageNumber;
    private DynamicObjectCollection rows = new DynamicObjectCollection();

    public VoucherIdQuery() {
        this(1);
    }

    public VoucherIdQuery(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    /** The builder's page of vouchers, by its limit (all for 0), in its order. */
    @Override
    public DynamicObjectCollection getData(QueryBuilder queryBuilder) {
        String entity = queryBuilder.getEntityType().getName();
        Set<Long> ids = new LinkedHashSet<>();
        // Ids are read in the builder's order; the LinkedHashSet drops repeated ids but keeps
        // first-seen order, so paging counts vouchers, not rows.
        for (DynamicObject row : QueryServiceHelper.query(entity, "id", queryBuilder.getFilters(), queryBuilder.getOrderBy())) {
            ids.add(row.getLong("id"));
        }
        List<Long> pageIds = new ArrayList<>(ids);
        int limit = queryBuilder.getLimit();
        if (limit > 0) {
            // For example, page 3 with limit 20 takes ids 40 to 59; a page past the end gives an
            // empty list.
            int from = Math.min((pageNumber - 1) * limit, pageIds.size());
            pageIds = pageIds.subList(from, Math.min(from + limit, pageIds.size()));
        }
        List<QFilter> filters = new ArrayList<>(Arrays.asList(queryBuilder.getFilters()));
        // The builder's filters stay and the page's ids are added, so this read returns every
        // selected row of those vouchers only.
        filters.add(new QFilter("id", "in", pageIds));
        // Kept for getQueryResult.
        rows = QueryServiceHelper.query(entity, queryBuilder.getSelectFields(), filters.toArray(new QFilter[0]), queryBuilder.getOrderBy());
        return rows;
    }

    /** The rows last read; none before a read. */
    @Override
    public QueryResult getQueryResult() {
        return new QueryResult(rows);
    }
}
