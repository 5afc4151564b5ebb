package kd.fi.gl.report;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.field.BasedataEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.fi.gl.accsys.AccSysUtil;
import kd.fi.gl.util.PermissonType;

/**
 * Base of the GL report filter plug-ins. The report's accounting org is reached through the hooks
 * below, which default to a single-select basedata field {@code org}; a report with another org
 * field overrides them. The org field offers the orgs the user may view for the report, and a new
 * filter starts on the user's default org.
 */
public abstract class GLRptTemplatePlugin extends AbstractReportFormPlugin {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Each time the org F7 opens, its list is limited to the accounting orgs the user may view
        // for this report.
        this.getOrgEdit().addBeforeF7SelectListener(evt -> ((ListShowParameter) evt.getFormShowParameter()).getListFilterParameter().getQFilters()
                .add(AccSysUtil.getAccountingOrgFilter(this.getView().getEntityId(), false, PermissonType.VIEW)));
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // Only when the filter has no org yet, so an org already in the filter is kept.
        if (this.getOrgValue().isEmpty()) {
            this.setDefaultOrg(AccSysUtil.getDefaultOrgId(this.getView().getEntityId(), false, PermissonType.VIEW));
        }
    }

    /** Refuses the query while no accounting org is chosen. */
    @Override
    public boolean verifyQuery(ReportQueryParam queryParam) {
        if (this.getFilterOrg(queryParam.getFilter()).isEmpty()) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择核算组织。", "GLRptTemplatePlugin_0", "fi-gl-formplugin"));
            return false;
        }
        return true;
    }

    /**
     * These hooks default to the field "org"; a report with another org field overrides them
     * together.
     */
    protected BasedataEdit getOrgEdit() {
        return this.getControl("org");
    }

    protected List<Long> getOrgValue() {
        return orgIds((DynamicObject) this.getModel().getValue("org"));
    }

    /** 0 clears the org. */
    protected void setDefaultOrg(Long orgId) {
        // A default of 0 means the user has none, so the field is cleared.
        this.getModel().setValue("org", orgId == 0L ? null : orgId);
    }

    /** The ids of the orgs chosen in the filter; empty, never null, when there is none. */
    protected List<Long> getFilterOrg(FilterInfo filterInfo) {
        return orgIds(filterInfo.getDynamicObject("org"));
    }

    private static List<Long> orgIds(DynamicObject org) {
        List<Long> ids = new ArrayList<>();
        if (org != null) {
            // The primary key of an org is read as Long.
            ids.add((Long) org.getPkValue());
        }
        return ids;
    }
}
