package kd.fi.gl.util;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IFormView;
import kd.bos.form.control.FilterContainer;

/** Helpers shared by the GL forms. */
public final class GLUtil {
    private GLUtil() {
    }

    /** The first value now chosen in a list's filter field (org.id ...), or null when there is none. */
    public static Long getCustomFilterId(IFormView view, String filterField) {
        List<Long> ids = getCustomFilterIds(view, filterField);
        return ids.isEmpty() ? null : ids.get(0);
    }

    /** Every value now chosen in a list's filter field; empty when there is none. */
    public static List<Long> getCustomFilterIds(IFormView view, String filterField) {
        FilterContainer filterContainer = view.getControl("filtercontainerap");
        List<Long> ids = new ArrayList<>();
        List<Object> values = filterContainer.getFilterValue(filterField);
        if (values != null) {
            values.stream().filter(value -> value != null && !value.toString().isEmpty()).forEach(value -> ids.add(Long.valueOf(value.toString())));
        }
        return ids;
    }

    /** Today, from its first moment: an account whose end date is not before it is still valid. */
    public static Date getEndDate() {
        return Date.from(LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /** A serializable object as text, for a page cache or a custom parameter. */
    public static String toSerializedString(Object obj) {
        return SerializationUtils.serializeToBase64(obj);
    }

    public static Object fromSerializedString(String text) {
        return SerializationUtils.deSerializeFromBase64(text);
    }
}
