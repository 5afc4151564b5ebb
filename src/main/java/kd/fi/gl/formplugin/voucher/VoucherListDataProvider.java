/*
 * Supplies voucher list data and adds common-assist data-permission filters to the query builder
 * once per builder. Each data, count or summary call builds a fresh VoucherListContext, tags it
 * with a QueryType and lets VoucherListContextEnhancer adjust it. getData then asks
 * VoucherQueryFactory for the query to run. The count methods first try a fast path through
 * VoucherCountHelper when the filters allow it, and otherwise fall back to the superclass.
 * getQueryResult reads from the query chosen by the latest getData; before any getData it uses the
 * initial VoucherIdQuery.
 */
package kd.fi.gl.formplugin.voucher;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import kd.bos.algo.Algo;
import kd.bos.algo.AlgoContext;
import kd.bos.context.OperationContext;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.list.IQuery;
import kd.bos.entity.list.QueryBuilder;
import kd.bos.entity.list.QueryResult;
import kd.bos.entity.list.SummaryResult;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.fi.bd.logger.ExtLogFactory;
import kd.fi.bd.util.BillParamUtil;
import kd.fi.bd.util.PerformanceWatch;
import kd.fi.gl.comassist.model.ComAssistTable;
import kd.fi.gl.comassist.service.ComAssistService;
import kd.fi.gl.formplugin.comassist.ComAssistListDataProvider;
import kd.fi.gl.formplugin.voucher.list.VoucherListSummaryHelper;
import kd.fi.gl.formplugin.voucher.list.ctx.VoucherListContext;
import kd.fi.gl.formplugin.voucher.list.enhancer.VoucherListContextEnhancer;
import kd.fi.gl.formplugin.voucher.list.enums.QueryType;
import kd.fi.gl.formplugin.voucher.list.query.VoucherQueryFactory;
import kd.fi.gl.formplugin.voucher.list.utils.PageUtil;
import kd.fi.gl.util.BudgetPropExtender;
import kd.fi.gl.voucher.count.VoucherCountHelper;

/**
 * 凭证列表数据提供者
 */
public class VoucherListDataProvider extends ComAssistListDataProvider {

    private static final Log LOG = ExtLogFactory.getLog(VoucherListDataProvider.class, "VOUCHER_LIST_QUERY_");
    private final IFormView view;

    protected boolean isOnlyPK4SelectedAllRows() {
        // A boolean bill parameter that defaults to true when unset.
        return BillParamUtil.getBooleanValue("83bfebc8000017ac", "fi.gl.voucher.query.isOnlyPK4SelectedAllRows", true);
    }

    public VoucherListDataProvider(IFormView view) {
        super(view);
        this.view = view;
    }

    /**
     * Replaced on every getData call. getQueryResult depends on it.
     */
    private IQuery iQuery = new VoucherIdQuery();

    /**
     * Remembers builders that already received permission filters, so a builder returned again is
     * not filtered twice. add runs before the view check, so a builder seen while view is null is
     * marked as well.
     */
    private final Set<QueryBuilder> processedQueryBuilderSet = new HashSet<>(4);

    @Override
    public QueryBuilder getQueryBuilder() {
        // Org ids come from the JSON list in the page-cache key "alluseorg". Only the first org,
        // together with the entity's book type, selects the common-assist table. Each common
        // assist rebuilds the filter array from the builder's current filters, so the filters
        // accumulate.
        QueryBuilder queryBuilder = super.getQueryBuilder();
        if (processedQueryBuilderSet.add(queryBuilder) && view != null) {
            List<Long> orgIds = JSON.parseArray(view.getPageCache().get("alluseorg"), Long.class);
            if (!CollectionUtils.isEmpty(orgIds)) {
                Optional<ComAssistTable> comAssistTableOptional = ComAssistTable.get(orgIds.get(0), getBookTypeID(getEntityType().getName()));
                comAssistTableOptional.ifPresent((comAssistTable) -> {
                    comAssistTable.getCommonAssists().forEach((commonAssist) -> {
                        List<QFilter> filters = new ArrayList<>(Arrays.asList(queryBuilder.getFilters()));
                        // Adds an "entries.<key> in ids" filter only when permission ids are
                        // returned. An empty result adds nothing for that assist.
                        ComAssistService.getDataPermIds(commonAssist, orgIds, "id").ifPresent(ids -> filters.add(new QFilter(ENTRIES_PREFIX + commonAssist.key, "in", ids)));
                        queryBuilder.setFilters(filters.toArray(new QFilter[0]));
                    });
                });
            }
        }

        return queryBuilder;
    }

    protected boolean isRegisterProperty() {
        return true;
    }

    private VoucherListContext ctx;

    protected VoucherListContext getCtx() {
        return this.ctx;
    }

    protected VoucherListContext initCtx() {
        // Each call replaces the ctx field, and getCtx returns the latest one. packageResults
        // therefore relies on getData having called initCtx first. The page number is derived from
        // the builder's start and limit.
        this.ctx = new VoucherListContext();
        this.ctx.setQueryBuilder(getQueryBuilder());
        this.ctx.setEntityType(this.getEntityType());
        this.ctx.setDataEntityTypes(getDataEntityTypes());
        this.ctx.setForceSqlQuery(isForceSqlQuery());
        this.ctx.setSelectEntry(existsEntrySelect(getVisibleSelectFieldList()));
        this.ctx.setPageNumber(PageUtil.getPageNumber(this.ctx.getQueryBuilder().getStart(), this.ctx.getQueryBuilder().getLimit()));
        return this.ctx;
    }

    private QueryType getQueryTypeOnGetData() {
        // Export is recognised by the operation's form name. It takes priority over select-all,
        // and everything else is SEARCH.
        boolean isExportList = OperationContext.get() != null && "kd.bos.mvc.export.ExportListTask".equals(OperationContext.get().getFormName());
        if (isExportList) {
            return QueryType.EXPORT;
        }
        boolean selectedAllRows = getQueryBuilder().isSelectedAllRows();
        if (selectedAllRows) {
            return QueryType.SELECT_ALL;
        }
        return QueryType.SEARCH;
    }

    @Override
    public DynamicObjectCollection getData(int start, int limit) {

        PerformanceWatch watch = new PerformanceWatch(getClass(), "VoucherListDataProvider#getData", true);
        watch.start("VoucherListDataProvider#getData");
        VoucherListContext ctx = initCtx();
        ctx.setQueryType(getQueryTypeOnGetData());
        LOG.info("ctx init {}", ctx);
        VoucherListContextEnhancer.enhance(ctx.getQueryType(), ctx);
        this.iQuery = VoucherQueryFactory.getVoucherQuery(ctx);
        LOG.info("used query {}", this.iQuery.getClass().getSimpleName());
        LOG.info("ctx final {}", ctx);
        try (AlgoContext algoContext = Algo.newContext()) {
            DynamicObjectCollection result = this.iQuery.getData(ctx.getQueryBuilder());
            packageResults(result);
            watch.stop();
            return result;
        }
    }

    protected void packageResults(DynamicObjectCollection result) {
        // Adds budget properties to the result rows, using the main entity type of the current
        // context's builder.
        BudgetPropExtender extender = new BudgetPropExtender(result, (MainEntityType)getCtx().getQueryBuilder().getEntityType());
        extender.extend();
    }

    private boolean existsEntrySelect(List<ListField> visibleSelectField) {
        // 查询字段包含分录字段
        return visibleSelectField.stream().anyMatch(x -> x.getFieldName() != null && x.getFieldName().startsWith(ENTRIES_PREFIX));
    }

    @Override
    public QueryResult getQueryResult() {
        return this.iQuery.getQueryResult();
    }

    /**
     * Used both to detect entry columns and to build entry-level permission filter field names.
     */
    private static final String ENTRIES_PREFIX = "entries.";

    @Override
    public int getRealCount() {
        VoucherListContext ctx = initCtx();
        ctx.setQueryType(QueryType.GET_REAL_COUNT);
        VoucherListContextEnhancer.enhance(ctx.getQueryType(), ctx);
        if (VoucherCountHelper.checkFilterOptEnable(ctx.getQueryBuilder().getFilters())) {
            List<QFilter> qFilters = VoucherCountHelper.optimizeVoucherFilters(ctx.getQueryBuilder().getFilters());
            if (ctx.isSelectEntry()) {
                return VoucherCountHelper.queryEntryCount(qFilters);
            } else {
                return VoucherCountHelper.queryVoucherCount(qFilters);
            }
        }
        // 复杂过滤条件 走默认逻辑
        return super.getRealCount();
    }

    @Override
    public int getBillDataCount() {
        VoucherListContext ctx = initCtx();
        ctx.setQueryType(QueryType.GET_BILL_DATA_COUNT);
        VoucherListContextEnhancer.enhance(ctx.getQueryType(), ctx);
        if (VoucherCountHelper.checkFilterOptEnable(ctx.getQueryBuilder().getFilters())) {
            List<QFilter> qFilters = VoucherCountHelper.optimizeVoucherFilters(ctx.getQueryBuilder().getFilters());
            return VoucherCountHelper.queryVoucherCount(qFilters);
        }
        return super.getBillDataCount();
    }

    @Override
    public List<SummaryResult> getSummaryResults() {
        VoucherListContext ctx = initCtx();
        ctx.setQueryType(QueryType.GET_SUMMARY_RESULTS);
        VoucherListContextEnhancer.enhance(ctx.getQueryType(), ctx);
        String entity = ctx.getEntityType().getName();
        Optional<List<SummaryResult>> summaryResult = VoucherListSummaryHelper.getSummaryResult(ctx.getQueryBuilder(),
            ComAssistTable.get(this.getOrgID(entity), this.getBookTypeID(entity)).orElse(null));
        return summaryResult.orElseGet(super::getSummaryResults);
    }

}
