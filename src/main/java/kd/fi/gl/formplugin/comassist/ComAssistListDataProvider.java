package kd.fi.gl.formplugin.comassist;

import kd.bos.form.IFormView;
import kd.bos.mvc.list.ListDataProvider;
import kd.fi.gl.util.GLUtil;

/** A list data provider of bills with common assists: it knows the org and book type the list is filtered by. */
public class ComAssistListDataProvider extends ListDataProvider {
    private final IFormView view;

    public ComAssistListDataProvider(IFormView view) {
        this.view = view;
    }

    /** The org chosen in the list's filter; 0 when none. */
    protected long getOrgID(String entity) {
        // The entity argument is not read; both ids come from the form's custom filter.
        return filterId("org.id");
    }

    /** The book type chosen in the list's filter; 0 when none. */
    protected long getBookTypeID(String entity) {
        return filterId("booktype.id");
    }

    private long filterId(String field) {
        Long id = view == null ? null : GLUtil.getCustomFilterId(view, field);
        // A provider without a view, or an unset filter, gives 0, never null.
        return id == null ? 0L : id;
    }
}
