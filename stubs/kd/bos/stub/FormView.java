// Stand-in for the host platform: an open form, its plug-ins run in the host's order, what it shows recorded as lines.
package kd.bos.stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.report.plugin.AbstractReportFormPlugin;

public class FormView implements IFormView {
    final Metadata form;
    private final FormModel model;
    private final Map<String, String> cache = new HashMap<>();
    private final IPageCache pageCache = new IPageCache() {
        @Override
        public String get(String key) {
            return cache.get(key);
        }

        @Override
        public void put(String key, String value) {
            cache.put(key, value);
        }
    };
    private final Map<String, Control> controls = new HashMap<>();
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final List<String> effects = new ArrayList<>();

    private FormView(Metadata form) {
        this.form = form;
        this.model = new FormModel(form, this);
    }

    /** Opens a form: creates its plug-ins, then initialize, registerListener, afterCreateNewData, afterBindData. */
    public static FormView open(String formId) throws ReflectiveOperationException {
        FormView view = new FormView(Metadata.of(formId));
        for (String plugin : view.form.plugins) {
            AbstractFormPlugin instance = (AbstractFormPlugin) Class.forName(plugin).getDeclaredConstructor().newInstance();
            instance.setView(view);
            view.plugins.add(instance);
        }
        EventObject event = new EventObject(view);
        view.plugins.forEach(AbstractFormPlugin::initialize);
        view.plugins.forEach(plugin -> plugin.registerListener(event));
        view.plugins.forEach(plugin -> plugin.afterCreateNewData(event));
        view.plugins.forEach(plugin -> plugin.afterBindData(event));
        return view;
    }

    /** A report's query: every plug-in's verifyQuery (the first false stops it), then beforeQuery. */
    public boolean query() {
        ReportQueryParam param = new ReportQueryParam();
        param.setFilter(new FilterInfo(new HashMap<>(model.values())));
        List<AbstractReportFormPlugin> reportPlugins = plugins.stream().filter(AbstractReportFormPlugin.class::isInstance)
                .map(AbstractReportFormPlugin.class::cast).toList();
        for (AbstractReportFormPlugin plugin : reportPlugins) {
            if (!plugin.verifyQuery(param)) {
                return false;
            }
        }
        reportPlugins.forEach(plugin -> plugin.beforeQuery(param));
        return true;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.computeIfAbsent(key, k -> form.refEntity(k) != null ? new BasedataEdit() : new Control());
    }

    @Override
    public void showTipNotification(String msg) {
        effect("tip: " + msg);
    }

    void effect(String line) {
        effects.add(line);
    }

    /** What the form has shown since the last call, in order. */
    public List<String> takeEffects() {
        List<String> taken = new ArrayList<>(effects);
        effects.clear();
        return taken;
    }

    static String display(Object value) {
        if (value instanceof DynamicObject) {
            DynamicObject object = (DynamicObject) value;
            Object name = object.get("name") != null ? object.get("name") : object.get("number");
            return object.getPkValue() + (name == null ? "" : " " + name);
        }
        return value instanceof java.util.Date ? new SimpleDateFormat("yyyy-MM-dd").format(value) : String.valueOf(value);
    }
}
