// Stand-in for the host platform: an open form, its plug-ins run in the host's order, what it shows recorded as lines.
package kd.bos.stub;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.EntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.FilterContainer;
import kd.bos.form.control.Label;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerInitEvent;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.FlexEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.report.IReportView;
import kd.bos.report.ReportList;
import kd.bos.report.ReportShowParameter;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.control.events.HyperLinkClickEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class FormView implements IReportView {
    final Metadata form;
    private final FormModel model;
    private final FormShowParameter showParameter;
    private final Map<String, String> cache = Collections.synchronizedMap(new HashMap<>());
    private final IPageCache pageCache = new IPageCache() {
        @Override
        public String get(String key) {
            return cache.get(key);
        }

        @Override
        public void put(String key, String value) {
            cache.put(key, value);
        }

        @Override
        public void remove(String key) {
            cache.remove(key);
        }
    };
    private final Map<String, Control> controls = new HashMap<>();
    final List<AbstractFormPlugin> plugins = new ArrayList<>();
    /** What every form of one console has shown, in order. */
    private final List<String> effects;
    /** Forms this one showed modally, for the console to put on top of it. */
    final List<FormView> shown = new ArrayList<>();
    private Object returnData;
    private ReportQueryParam queryParam;
    private List<kd.bos.entity.report.FilterItemInfo> flexFilterItems = new ArrayList<>();
    private ConfirmCallBackListener confirm;
    private static final AtomicLong PAGES = new AtomicLong();
    private final String pageId = "page" + PAGES.incrementAndGet();
    /** Put before each line a form shown in a container of another records. */
    private String prefix = "";
    /** Forms shown in this one's containers, by container key. */
    private final Map<String, FormView> embedded = new HashMap<>();
    volatile boolean closing;
    private String loading;
    private final ListSelectedRowCollection selected = new ListSelectedRowCollection();
    private List<Row> rows = new ArrayList<>();
    private boolean reloadPending;
    /** The first row of the list's page shown. */
    private int start;
    /** The list's data provider, when a plug-in gave one. */
    private kd.bos.mvc.list.ListDataProvider provider;

    private FormView(Metadata form, FormShowParameter showParameter, List<String> effects) {
        this.form = form;
        this.showParameter = showParameter;
        this.effects = effects;
        this.model = new FormModel(form, this);
    }

    /** Opens a form: creates its plug-ins, then initialize, registerListener, afterCreateNewData, afterBindData; a list then sets up its filter panel and loads. */
    public static FormView open(FormShowParameter showParameter, List<String> effects) throws ReflectiveOperationException {
        FormView view = new FormView(Metadata.of(showParameter.getFormId()), showParameter, effects);
        view.start();
        return view;
    }

    private void start() throws ReflectiveOperationException {
        for (String plugin : form.plugins) {
            AbstractFormPlugin instance = (AbstractFormPlugin) Class.forName(plugin).getDeclaredConstructor().newInstance();
            instance.setView(this);
            plugins.add(instance);
        }
        EventObject event = new EventObject(this);
        plugins.forEach(AbstractFormPlugin::initialize);
        plugins.forEach(plugin -> plugin.registerListener(event));
        Object pk = showParameter instanceof BillShowParameter ? ((BillShowParameter) showParameter).getPkId() : showParameter.getCustomParam("pkid");
        if (pk != null && "entity".equals(form.type)) {
            model.load(Store.load(form.id, pk));
        } else {
            plugins.forEach(plugin -> plugin.afterCreateNewData(event));
        }
        plugins.forEach(plugin -> plugin.afterBindData(event));
        for (String entry : form.entries.keySet()) {
            EntryGrid grid = getControl(entry);
            List<kd.bos.entity.datamodel.RowDataEntity> rowEntities = new ArrayList<>();
            for (int i = 0; i < model.getEntryEntity(entry).size(); i++) {
                rowEntities.add(new kd.bos.entity.datamodel.RowDataEntity(i, model.getEntryEntity(entry).get(i)));
            }
            grid.getDataBindListeners().forEach(listener -> listener.entryGridBindData(new kd.bos.form.control.events.EntryGridBindDataEvent(grid, rowEntities)));
        }
        if (form.entity != null) {
            kd.bos.list.events.BeforeCreateListDataProviderArgs providerArgs = new kd.bos.list.events.BeforeCreateListDataProviderArgs();
            listPlugins().forEach(plugin -> plugin.beforeCreateListDataProvider(providerArgs));
            provider = providerArgs.getListDataProvider();
            initFilters();
            reload();
        }
    }

    /**
     * A report's query: every plug-in's verifyQuery (the first false stops it), beforeQuery, then the query plug-in's
     * rows, each field of the row fields' type, through processRowData into the report list.
     */
    public boolean query() throws ReflectiveOperationException {
        ReportQueryParam param = new ReportQueryParam();
        param.setFilter(new FilterInfo(new HashMap<>(model.values())));
        param.getFilter().setFlexFilterItems(flexFilterItems);
        param.getCustomParam().putAll(showParameter.getCustomParams());
        List<AbstractReportFormPlugin> reportPlugins = plugins.stream().filter(AbstractReportFormPlugin.class::isInstance)
                .map(AbstractReportFormPlugin.class::cast).toList();
        for (AbstractReportFormPlugin plugin : reportPlugins) {
            if (!plugin.verifyQuery(param)) {
                return false;
            }
        }
        reportPlugins.forEach(plugin -> plugin.beforeQuery(param));
        queryParam = param;
        if (form.queryPlugin != null) {
            AbstractReportListDataPlugin queryPlugin = (AbstractReportListDataPlugin) Class.forName(form.queryPlugin).getDeclaredConstructor().newInstance();
            ReportList list = getControl("reportlistap");
            list.getRows().clear();
            try (DataSet found = queryPlugin.query(param, null)) {
                for (Row row : found) {
                    DynamicObject rowData = new DynamicObject();
                    form.rowFields.forEach((field, type) -> {
                        Object value = row.get(field);
                        boolean empty = value == null || value instanceof Number && ((Number) value).longValue() == 0L;
                        rowData.set(field, empty && Store.isReference(type) ? null : FormModel.convert(type, value));
                        if (Store.isReference(type)) {
                            rowData.set(field + "_id", empty ? 0L : value);
                        }
                    });
                    list.getRows().add(rowData);
                }
            }
            reportPlugins.forEach(plugin -> plugin.processRowData("reportlistap", list.getRows(), param));
            for (int i = 0; i < list.getRows().size(); i++) {
                DynamicObject rowData = list.getRows().get(i);
                StringJoiner line = new StringJoiner(" ", "row " + i + ": ", "");
                form.rowFields.keySet().forEach(field -> line.add(field + "=" + display(rowData.get(field))));
                effect(line.toString());
            }
        }
        return true;
    }

    @Override
    public ReportQueryParam getQueryParam() {
        if (queryParam == null) {
            queryParam = new ReportQueryParam();
            queryParam.setFilter(new FilterInfo(new HashMap<>(model.values())));
        }
        return queryParam;
    }

    /** A report opened with a query parameter shows its filter values (without events) and keeps its flex filters for the query. */
    private void applyFilter(ReportQueryParam passed) {
        if (passed == null) {
            return;
        }
        model.beginInit();
        passed.getFilter().getFilterItems().stream().filter(item -> form.fields.containsKey(item.getPropName()))
                .forEach(item -> model.setValue(item.getPropName(), item.getValue()));
        model.endInit();
        flexFilterItems = passed.getFilter().getFlexFilterItems();
    }

    /** A click on a report row's hyperlink cell. */
    public void link(String field, int row) {
        model.setEntryCurrentRowIndex("reportlistap", row);
        ReportList list = getControl("reportlistap");
        list.getHyperClickListeners().forEach(listener -> listener.hyperLinkClick(new HyperLinkClickEvent(list, field)));
    }

    private List<AbstractListPlugin> listPlugins() {
        return plugins.stream().filter(AbstractListPlugin.class::isInstance).map(AbstractListPlugin.class::cast).toList();
    }

    /** The entity a filter field such as org.name or org.id picks from. */
    private String filterEntity(String field) {
        return Metadata.of(form.entity).refEntity(field.substring(0, field.indexOf('.')));
    }

    /** Each filter column offers the rows of its entity that pass the plug-ins' filterColumnSetFilter; then filterContainerInit. */
    private void initFilters() {
        List<FilterColumn> columns = new ArrayList<>();
        for (String field : form.filters) {
            CommonFilterColumn column = new CommonFilterColumn(new EntityType(form.entity), field);
            SetFilterEvent event = new SetFilterEvent(column, field);
            listPlugins().forEach(plugin -> plugin.filterColumnSetFilter(event));
            List<ComboItem> items = new ArrayList<>();
            try (DataSet found = Query.select(filterEntity(field), "id, name", event.getQFilters().toArray(new QFilter[0]), "id")) {
                found.forEach(row -> items.add(new ComboItem(new LocaleString(row.getString("name")), row.getString("id"))));
            }
            column.setComboItems(items);
            columns.add(column);
        }
        List<FilterColumn> shownColumns = new ArrayList<>(columns);
        listPlugins().forEach(plugin -> plugin.filterContainerInit(new FilterContainerInitArgs(new FilterContainerInitEvent(shownColumns))));
        for (FilterColumn filterColumn : columns) {
            CommonFilterColumn column = (CommonFilterColumn) filterColumn;
            String key = column.getFieldName().substring(0, column.getFieldName().indexOf('.')) + ".id";
            if (column.getDefaultValue() != null) {
                filterContainer().getValues().put(key, new ArrayList<>(List.of(column.getDefaultValue())));
            }
            if (shownColumns.contains(column)) {
                effect("filter " + column.getFieldName() + " = " + column.getDefaultValue() + " " + column.getComboItems().stream()
                        .map(item -> item.getValue() + " " + item.getCaption()).collect(Collectors.joining(", ", "[", "]")));
            }
        }
    }

    private FilterContainer filterContainer() {
        return getControl("filtercontainerap");
    }

    /** The user searches with these filter values (field.id to value); the plug-ins may change them before the list reloads from its first page. */
    public void search(Map<String, Object> values) {
        values.forEach((field, value) -> filterContainer().getValues().put(field, new ArrayList<>(List.of(value))));
        List<Map<String, List<Object>>> custom = new ArrayList<>();
        filterContainer().getValues().forEach((field, value) -> {
            Map<String, List<Object>> item = new HashMap<>();
            item.put("FieldName", new ArrayList<>(List.of(field)));
            item.put("Value", value);
            custom.add(item);
        });
        FilterContainerSearchClickArgs args = new FilterContainerSearchClickArgs(new HashMap<>(Map.of("customfilter", custom)));
        listPlugins().forEach(plugin -> plugin.filterContainerSearchClick(args));
        effect("filter " + filterContainer().getValues());
        start = 0;
        reload();
    }

    /** The user turns the list to page n (from 1). */
    public void page(int n) {
        start = (n - 1) * form.entryPageSize;
        reload();
    }

    /** Loads the list: setFilter, then the rows of the entity that pass the filter panel and the plug-ins' filters; refreshes asked for meanwhile are met by this load. */
    private void reload() {
        BillList billList = getControl("billlistap");
        billList.getEntryState().setSelectAllRows(false);
        rows = load(false);
        reloadPending = false;
        effect("list " + rows.size() + " rows");
        showRows();
    }

    /**
     * The rows of the list, or with all rows selected those the selection stands for; through the data provider a page of
     * them, whose counts and totals the provider gives too.
     */
    private List<Row> load(boolean selectedAllRows) {
        SetFilterEvent event = new SetFilterEvent(this, null);
        listPlugins().forEach(plugin -> plugin.setFilter(event));
        List<QFilter> filters = new ArrayList<>(event.getQFilters());
        filters.addAll(event.getCustomQFilters());
        filterContainer().getValues().forEach((field, value) -> {
            if (!value.isEmpty() && !"".equals(value.get(0))) {
                filters.add(new QFilter(field, "=", Long.valueOf(value.get(0).toString())));
            }
        });
        StringJoiner select = new StringJoiner(", ", "id, ", "");
        form.columns.forEach(column -> select.add(column + " " + column));
        List<Row> found = new ArrayList<>();
        if (provider == null) {
            try (DataSet dataSet = Query.select(form.entity, select.toString(), filters.toArray(new QFilter[0]), "id")) {
                dataSet.forEach(found::add);
            }
            return found;
        }
        kd.bos.entity.list.QueryBuilder builder = new kd.bos.entity.list.QueryBuilder();
        builder.setEntityType(kd.bos.entity.EntityMetadataCache.getDataEntityType(form.entity));
        builder.setSelectFields(select.toString());
        builder.setFilters(filters.toArray(new QFilter[0]));
        builder.setOrderBy("id");
        builder.setStart(start);
        builder.setLimit(form.entryPageSize);
        builder.setSelectedAllRows(selectedAllRows);
        provider.setQueryBuilder(builder);
        provider.setVisibleSelectFieldList(form.columns.stream().map(kd.bos.entity.datamodel.ListField::new).toList());
        String[] aliases = builder.getSelectFields().split(",\\s*");
        for (DynamicObject object : provider.getData(builder.getStart(), builder.getLimit())) {
            Map<String, Object> values = new java.util.LinkedHashMap<>();
            Arrays.stream(aliases).map(alias -> alias.substring(alias.lastIndexOf(' ') + 1)).forEach(alias -> values.put(alias, object.get(alias)));
            found.add(new Row(values));
        }
        if (!selectedAllRows) {
            effect("count " + provider.getRealCount() + ", bills " + provider.getBillDataCount() + ", summary " + provider.getSummaryResults());
        }
        return found;
    }

    /** Prints the list's rows, or the entry rows of the form. */
    void showRows() {
        form.entries.keySet().forEach(entry -> {
            List<DynamicObject> entryRows = model.getEntryEntity(entry);
            for (int i = 0; i < entryRows.size(); i++) {
                int index = i;
                StringJoiner line = new StringJoiner(" ", entry + " row " + i + ": ", "");
                form.entries.get(entry).keySet().forEach(field -> line.add(field + "=" + display(entryRows.get(index).get(field))));
                effect(line.toString());
            }
        });
        for (int i = 0; i < rows.size(); i++) {
            effect("row " + i + ": " + describe(rows.get(i)));
        }
    }

    private String describe(Row row) {
        StringJoiner line = new StringJoiner(" ");
        row.values().forEach((column, value) -> line.add(column + "=" + display(value)));
        return line.toString();
    }

    /** Reloads a list that a plug-in refreshed, once the action that refreshed it is done. */
    void settle() {
        if (reloadPending) {
            reload();
        }
    }

    /** Selects every row of the list under its filter, not only the page shown: the rows the selection stands for. */
    public void selectAll() {
        List<Row> all = load(true);
        BillList billList = getControl("billlistap");
        billList.getEntryState().setSelectAllRows(true);
        selected.clear();
        all.forEach(row -> selected.add(row.getLong("id")));
        effect("selected all " + all.size() + " rows");
        all.forEach(row -> effect("selected " + describe(row)));
    }

    /** Selects rows by their index: a list's rows, else those of the form's entry grid. */
    public void select(List<Integer> indexes) {
        if ("report".equals(form.type)) {
            ReportList list = getControl("reportlistap");
            list.getEntryState().setSelectedRows(indexes.stream().mapToInt(Integer::intValue).toArray());
            effect("selected " + indexes);
            return;
        }
        if (form.entity == null) {
            String entry = form.entries.keySet().iterator().next();
            indexes.stream().filter(i -> i >= model.getEntryEntity(entry).size()).findFirst().ifPresent(i -> {
                throw new IllegalArgumentException("no row " + i);
            });
            EntryGrid grid = getControl(entry);
            grid.selectRows(indexes.stream().mapToInt(Integer::intValue).toArray());
            if (!indexes.isEmpty()) {
                model.setEntryCurrentRowIndex(entry, indexes.get(0));
                grid.getRowClickListeners().forEach(listener -> listener.entryRowClick(new kd.bos.form.control.events.RowClickEvent(grid, indexes.get(0))));
            }
            effect("selected " + indexes);
            return;
        }
        selected.clear();
        indexes.forEach(i -> selected.add(rows.get(i).getLong("id")));
        effect("selected " + selected);
    }

    /** A button or toolbar item: click or itemClick on the plug-ins that listen to it, then the form operation it is bound to. */
    public void click(String itemKey) {
        EventObject clicked = new EventObject(getControl(itemKey));
        plugins.stream().filter(plugin -> plugin.listensToClick(itemKey)).forEach(plugin -> plugin.click(clicked));
        ItemClickEvent event = new ItemClickEvent(this, itemKey);
        String toolbar = form.toolbars.entrySet().stream().filter(bar -> bar.getValue().contains(itemKey)).map(Map.Entry::getKey).findFirst().orElse(itemKey);
        plugins.stream().filter(plugin -> plugin.listensToItem(itemKey) || plugin.listensToItem(toolbar)).forEach(plugin -> plugin.itemClick(event));
        if (form.operations.containsKey(itemKey)) {
            invokeOperation(form.operations.get(itemKey));
        }
    }

    /** A form operation: beforeDoOperation (a cancel stops it), then the operation. */
    @Override
    public void invokeOperation(String operationKey) {
        BeforeDoOperationEventArgs args = new BeforeDoOperationEventArgs(new AbstractOperate(operationKey), selected);
        for (AbstractFormPlugin plugin : plugins) {
            plugin.beforeDoOperation(args);
            if (args.isCancel()) {
                return;
            }
        }
        switch (operationKey) {
            case "new" -> showBill(new BillShowParameter(OperationStatus.ADDNEW, null));
            case "modify" -> showBill(new BillShowParameter(OperationStatus.EDIT, selected.get(0)));
            case "deleteentry" -> {
                String entry = form.entries.keySet().iterator().next();
                EntryGrid grid = getControl(entry);
                kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs event = new kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs(entry, grid.getSelectRows());
                plugins.forEach(plugin -> plugin.beforeDeleteRow(event));
                if (!event.isCancel()) {
                    model.deleteEntryRows(entry, grid.getSelectRows());
                }
            }
            case "refresh" -> {
                if ("report".equals(form.type)) {
                    try {
                        query();
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                } else {
                    reload();
                }
            }
            case "exportlist" -> {
                BillList billList = getControl("billlistap");
                if (provider != null) {
                    // the export task reads every row under the filter, with every column
                    kd.bos.context.OperationContext.get().setFormName("kd.bos.mvc.export.ExportListTask");
                    try {
                        List<Row> exported = load(billList.getEntryState().isSelectAllRows());
                        effect("exported " + exported.size() + " rows");
                        exported.forEach(row -> effect("exported " + describe(row)));
                    } finally {
                        kd.bos.context.OperationContext.get().setFormName(null);
                    }
                    return;
                }
                reload();
                effect("exported " + (billList.getEntryState().isSelectAllRows() ? rows.size() : selected.size()) + " rows");
            }
            default -> {
                if (form.entity == null) {
                    return;
                }
                showOperationResult(OperationServiceHelper.executeOperate(operationKey, form.entity != null ? form.entity : form.id,
                        selected.stream().map(id -> Store.load(form.entity, id)).toArray(DynamicObject[]::new), OperateOption.create()));
            }
        }
    }

    private void showBill(BillShowParameter parameter) {
        parameter.setFormId(form.entity);
        listPlugins().forEach(plugin -> plugin.beforeShowBill(new BeforeShowBillFormEvent(parameter)));
        showForm(parameter);
    }

    /** A field's F7: the plug-ins' listeners (a filter panel field's: filterContainerBeforeF7Select), then the rows the picker offers. */
    public void f7(String field) {
        List<QFilter> filters = new ArrayList<>();
        String entity;
        if (field.contains(".")) {
            BeforeFilterF7SelectEvent event = new BeforeFilterF7SelectEvent(field);
            listPlugins().forEach(plugin -> plugin.filterContainerBeforeF7Select(event));
            filters.addAll(event.getQfilters());
            filters.addAll(event.getCustomQFilters());
            entity = filterEntity(field);
        } else {
            entity = form.refEntity(field);
            ListShowParameter list = new ListShowParameter(entity);
            list.getListFilterParameter().getQFilters().addAll(((BasedataEdit) getControl(field)).getQFilters());
            BeforeF7SelectEvent event = new BeforeF7SelectEvent(new kd.bos.dataentity.metadata.dynamicobject.DynamicProperty(field, field, 0), list);
            for (BeforeF7SelectListener listener : ((BasedataEdit) getControl(field)).getBeforeF7SelectListeners()) {
                listener.beforeF7Select(event);
                if (event.isCancel()) {
                    effect("f7 cancelled");
                    return;
                }
            }
            filters.addAll(list.getListFilterParameter().getQFilters());
            if (list.getSelectedRow() != null) {
                effect("f7 selected " + list.getSelectedRow());
            }
            if ("flex".equals(form.fields.get(field))) {
                flexValues(field, list.getUseOrgId());
                return;
            }
        }
        pickerRows(entity, filters);
    }

    /** Prints the picker's filters and the rows of the entity it offers. */
    private void pickerRows(String entity, List<QFilter> filters) {
        effect("f7 " + entity + " " + filters);
        try (DataSet found = Query.select(entity, "id, number, name", filters.toArray(new QFilter[0]), "number, id")) {
            int n = 0;
            for (Row row : found) {
                effect("row " + n++ + ": " + row.getLong("id") + " " + row.getString("number") + " " + row.getString("name"));
            }
        }
    }

    /** A flex field's picker: the use org its listeners set, then the values of each assist dimension of the form's account that the org may use. */
    private void flexValues(String field, long useOrgId) {
        effect("f7 " + field + " useorg " + useOrgId);
        String accountField = form.fields.keySet().stream().filter(f -> "bd_accountview".equals(form.refEntity(f))).findFirst().orElse(null);
        DynamicObject account = accountField == null ? null : (DynamicObject) model.getValue(accountField);
        for (DynamicObject dimension : account == null ? new DynamicObjectCollection() : account.getDynamicObjectCollection("checkitementry")) {
            if (dimension.getBoolean("enaccheck")) {
                String valueSource = dimension.getString("asstactitem.valuesource.number");
                pickerRows(valueSource, List.of(kd.bos.servicehelper.basedata.BaseDataServiceHelper.getBaseDataFilter(valueSource, useOrgId)));
            }
        }
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    /** A control by key, of the type its metadata, its field or its entry gives. */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.computeIfAbsent(key, k -> {
            Control control = switch (k) {
                case "billlistap" -> new BillList(() -> reloadPending = true, selected::clear);
                case "filtercontainerap" -> new FilterContainer();
                case "reportlistap" -> new ReportList();
                default -> "ProgressBar".equals(form.controls.get(k)) ? new ProgressBar()
                        : "Label".equals(form.controls.get(k)) ? new Label(text -> effect("text " + k + " = " + text))
                        : "FilterGrid".equals(form.controls.get(k)) ? new FilterGrid(text -> effect("filter grid " + text))
                        : "SplitContainer".equals(form.controls.get(k)) ? new kd.bos.form.control.SplitContainer(text -> effect("collapse " + text))
                        : "combo".equals(form.fields.get(k)) ? new ComboEdit(items -> effect("items " + k + " " + items))
                        : form.entries.containsKey(k) ? new EntryGrid()
                        : "flex".equals(form.fields.get(k)) || form.entries.values().stream().anyMatch(e -> "flex".equals(e.get(k))) ? new FlexEdit()
                        : form.refEntity(k) != null ? new BasedataEdit() : new Control();
            };
            control.setKey(k);
            if (control instanceof FlexEdit) {
                ((FlexEdit) control).setShown(text -> effect("flex " + text));
            }
            return control;
        });
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return showParameter;
    }

    @Override
    public String getEntityId() {
        return form.id;
    }

    /** A service of the view: an object of the interface asked for, whose members nothing here calls. */
    @Override
    public Object getService(Class<?> type) {
        // Every call on the returned object throws in this stub, unlike the host, whose view
        // services carry out their calls.
        return java.lang.reflect.Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            throw new UnsupportedOperationException(method.getName());
        });
    }

    @Override
    public void showMessage(String msg) {
        effect("message: " + msg);
    }

    /** Polls the listeners of the started progress bars, as the host does while they run, until they stop (10 s at most). */
    public void waitProgress() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        List<ProgressBar> bars = controls.values().stream().filter(ProgressBar.class::isInstance).map(ProgressBar.class::cast).toList();
        while (bars.stream().anyMatch(ProgressBar::isStarted) && System.currentTimeMillis() < deadline) {
            for (ProgressBar bar : bars) {
                if (bar.isStarted()) {
                    bar.getProgressListeners().forEach(listener -> listener.onProgress(new ProgressEvent(bar)));
                }
            }
            Thread.sleep(20);
        }
        if (bars.stream().anyMatch(ProgressBar::isStarted)) {
            throw new IllegalStateException("the task has not finished");
        }
    }

    /** Records the form shown; a modal one is opened on top of this one, one in a container inside it. */
    @Override
    public void showForm(FormShowParameter parameter) {
        ShowType showType = parameter.getOpenStyle().getShowType();
        Object pk = parameter instanceof BillShowParameter ? ((BillShowParameter) parameter).getPkId() : null;
        String filter = parameter instanceof ReportShowParameter && ((ReportShowParameter) parameter).getQueryParam() != null
                ? " filter " + display(((ReportShowParameter) parameter).getQueryParam().getFilter()) : "";
        effect("show " + (parameter instanceof ListShowParameter ? "list " + parameter : "form " + parameter.getFormId()) + (pk != null ? " pk=" + pk : "")
                + " " + display(parameter.getCustomParams()) + " " + showType
                + (showType == ShowType.InContainer ? ":" + parameter.getOpenStyle().getTargetKey() : "")
                + (parameter.getCaption() != null ? " " + parameter.getCaption() : "") + filter);
        try {
            if (showType == ShowType.Modal) {
                shown.add(open(parameter, effects));
            } else if (parameter instanceof ReportShowParameter && showType == ShowType.MainNewTabPage && Metadata.exists(parameter.getFormId())) {
                FormView report = open(parameter, effects);
                report.applyFilter(((ReportShowParameter) parameter).getQueryParam());
                shown.add(report);
            } else if (showType == ShowType.InContainer && Metadata.exists(parameter.getFormId())) {
                FormView child = new FormView(Metadata.of(parameter.getFormId()), parameter, effects);
                child.prefix = prefix + parameter.getFormId() + ": ";
                embedded.put(parameter.getOpenStyle().getTargetKey(), child);
                child.start();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void returnDataToParent(Object data) {
        returnData = data;
    }

    /** The console takes a closing form off once the current action is done. */
    @Override
    public void close() {
        closing = true;
    }

    @Override
    public String getPageId() {
        return pageId;
    }

    /** Shows the loading text; the same text again changes nothing. */
    @Override
    public synchronized void showLoading(LocaleString text) {
        if (!text.toString().equals(loading)) {
            loading = text.toString();
            effect("loading: " + text);
        }
    }

    @Override
    public synchronized void hideLoading() {
        loading = null;
        effect("loading hidden");
    }

    @Override
    public void hideLoading(boolean keepMask) {
        hideLoading();
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        effect("control " + key + " " + display(metadata));
    }

    /** Closing: the plug-in named by the close call-back hears of it, with the returned data. */
    void closed() {
        CloseCallBack callBack = showParameter.getCloseCallBack();
        if (callBack != null) {
            callBack.getPlugin().closedCallBack(new ClosedCallBackEvent(callBack.getActionId(), returnData));
        }
    }

    @Override
    public void showConfirm(String msg, MessageBoxOptions options, ConfirmCallBackListener listener) {
        confirm = listener;
        effect("confirm[" + listener.getCallBackId() + "]: " + msg);
    }

    /** The user answers the open confirm: its listener's plug-in hears "Yes" or "No". */
    public void answer(boolean yes) {
        if (confirm == null) {
            throw new IllegalStateException("no confirm is open");
        }
        ConfirmCallBackListener listener = confirm;
        confirm = null;
        listener.getPlugin().confirmCallBack(new MessageBoxClosedEvent(listener.getCallBackId(), yes ? "Yes" : "No"));
    }

    /** The result's message; without one, what succeeded (by number where the result names them) and each error. */
    @Override
    public void showConfirm(String msg, MessageBoxOptions options, kd.bos.form.ConfirmTypes type, ConfirmCallBackListener listener) {
        showConfirm(msg, options, listener);
    }

    @Override
    public void showOperationResult(OperationResult result) {
        if (result.getMessage() != null) {
            effect((result.isSuccess() ? "success: " : "error: ") + result.getMessage());
            return;
        }
        if (!result.getSuccessPkIds().isEmpty() || result.isSuccess()) {
            effect("success: " + (result.getBillNos().isEmpty() ? result.getSuccessPkIds().size() + " of " + result.getBillCount() + " done"
                    : result.getSuccessPkIds().stream().map(id -> result.getBillNos().get(id)).collect(Collectors.joining(", "))));
        }
        result.getValidateResult().getErrors().forEach(error -> effect("error: " + error));
    }

    @Override
    public void showTipNotification(String msg) {
        effect("tip: " + msg);
    }

    @Override
    public void showErrorNotification(String msg) {
        effect("error: " + msg);
    }

    @Override
    public void showSuccessNotification(String msg) {
        effect("success: " + msg);
    }

    @Override
    public void setEnable(Boolean enable, int rowIndex, String... keys) {
        effect("enable " + String.join(",", keys) + "[" + rowIndex + "] = " + enable);
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        effect("visible " + String.join(",", keys) + " = " + visible);
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        effect("enable " + String.join(",", keys) + " = " + enable);
    }

    @Override
    public void updateView(String key) {
        effect("update " + key);
    }

    void effect(String line) {
        effects.add(prefix + line);
    }

    static String display(Object value) {
        if (value instanceof DynamicObject) {
            DynamicObject object = (DynamicObject) value;
            Object name = object.get("name") != null ? object.get("name") : object.get("number") != null ? object.get("number") : object.get("value");
            return object.getPkValue() + (name == null ? "" : " " + name);
        }
        if (value instanceof DynamicObjectCollection && ((List<?>) value).stream().allMatch(row -> ((DynamicObject) row).get("fbasedataid_id") != null)) {
            return ((DynamicObjectCollection) value).stream().map(row -> display(row.get("fbasedataid"))).collect(Collectors.joining(", ", "[", "]"));
        }
        if (value instanceof FilterInfo) {
            FilterInfo filter = (FilterInfo) value;
            Map<String, Object> items = new java.util.LinkedHashMap<>();
            filter.getFilterItems().stream().filter(item -> item.getValue() != null && !"[]".equals(display(item.getValue())))
                    .forEach(item -> items.put(item.getPropName(), item.getValue()));
            return display(items) + (filter.getFlexFilterItems().isEmpty() ? "" : " flex " + filter.getFlexFilterItems());
        }
        if (value instanceof Map) {
            return ((Map<?, ?>) value).entrySet().stream().map(e -> e.getKey() + "=" + display(e.getValue())).collect(Collectors.joining(", ", "{", "}"));
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).stripTrailingZeros().toPlainString();
        }
        return value instanceof java.util.Date ? new SimpleDateFormat("yyyy-MM-dd").format(value) : String.valueOf(value);
    }
}
