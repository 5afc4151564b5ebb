package kd.fi.bd.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import kd.fi.bd.business.vo.AssistFilterEntry;

/** Assist dimensions (flex fields). */
public final class FlexUtils {
    private FlexUtils() {
    }

    /** One filter entry per flex field, in flex field order, with the values wanted. */
    public static List<AssistFilterEntry> loadAssistFilterInfo(Map<String, Set<Object>> flexMap) {
        List<AssistFilterEntry> entries = new ArrayList<>();
        // The TreeMap sorts by flex field, so the output order does not depend on the map's order.
        // A null key throws. Value sets are passed on, not copied.
        new TreeMap<>(flexMap).forEach((flexField, values) -> entries.add(new AssistFilterEntry(flexField, values)));
        return entries;
    }
}
