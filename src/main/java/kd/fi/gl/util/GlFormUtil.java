package kd.fi.gl.util;

import java.util.Arrays;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.field.BasedataEdit;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/** Helpers of the GL forms. */
public final class GlFormUtil {
    private GlFormUtil() {
    }

    /** Sets the filters the control's picker applies, in place of those before. */
    public static void setF7ClickFilter(BasedataEdit edit, QFilter[] filters) {
        // The list given replaces any filters set before.
        edit.setQFilters(Arrays.asList(filters));
    }

    /** The user's default org when it is among the orgs, else null. */
    public static Long getDefaultAcctOrg(List<Long> orgIds) {
        // This reads the current user's default org.
        DynamicObject user = QueryServiceHelper.queryOne("bos_user", "defaultorg", new QFilter("id", "=", RequestContext.get().getCurrUserId()).toArray());
        Long orgId = user == null ? null : user.getLong("defaultorg");
        // The result is null when the user row is missing or the default org is not among orgIds.
        return orgIds.contains(orgId) ? orgId : null;
    }
}
