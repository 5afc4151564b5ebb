package kd.fi.gl.util;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.gl.flex.FlexValueEntry;

/** The assist group an entry row should hold. */
public final class AssgrpDefValUtil {
    private AssgrpDefValUtil() {
    }

    /** A value its dimension's source no longer has, or a bank account (bd_accountbanks) in another currency than the row's, is not allowed. */
    public static boolean removeIllegalFlexEntry(long orgId, long bookTypeId, long currencyId, FlexValueEntry entry) {
        String valueSource = entry.getFlexItem().getFlexProperty().getValueSource();
        // A dimension with no value source is never removed.
        if (valueSource == null) {
            return false;
        }
        // The entry's value must be an id as text.
        DynamicObject value = BusinessDataServiceHelper.loadSingleFromCache(Long.valueOf(entry.getValue().toString()), valueSource);
        // && binds before ||. A value is removed when it is missing, or when it is a bank account
        // whose currency differs from a non-zero currencyId. A currencyId of 0 skips the currency
        // check.
        return value == null || "bd_accountbanks".equals(valueSource) && currencyId != 0L && value.getLong("currency_id") != currencyId;
    }

    /**
     * The group of the account's enabled assist dimensions, each with the given value or else the dimension's default
     * on the account, saved; null when none of them has a value.
     */
    public static Object getAssgrpDefVal(long orgId, long bookTypeId, long accountTableId, long userId, long accountId, long currencyId, Map<String, Object> values) {
        DynamicObject account = BusinessDataServiceHelper.loadSingleFromCache(accountId, "bd_accountview");
        if (account == null) {
            return null;
        }
        Map<String, Object> group = new LinkedHashMap<>();
        // Only enabled dimensions go into the group.
        for (DynamicObject item : account.getDynamicObjectCollection("checkitementry")) {
            if (item.getBoolean("enaccheck")) {
                String flexField = item.getString("asstactitem.flexfield");
                // A key in values wins even when its value is null, and then leaves the dimension
                // out. A default of 0 means there is none.
                Object value = values.containsKey(flexField) ? values.get(flexField) : item.getLong("defvalue") == 0L ? null : item.getLong("defvalue");
                if (value != null) {
                    group.put(flexField, value);
                }
            }
        }
        // The group's id is returned boxed.
        return group.isEmpty() ? null : FlexUtils.saveFlexData(group);
    }
}
