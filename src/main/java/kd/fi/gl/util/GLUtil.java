package kd.fi.gl.util;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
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
        // The list's filter control has the key filtercontainerap.
        FilterContainer filterContainer = view.getControl("filtercontainerap");
        List<Long> ids = new ArrayList<>();
        List<Object> values = filterContainer.getFilterValue(filterField);
        if (values != null) {
            // Null and empty values are skipped. Every other value must parse as a long.
            values.stream().filter(value -> value != null && !value.toString().isEmpty()).forEach(value -> ids.add(Long.valueOf(value.toString())));
        }
        return ids;
    }

    /** A GL parameter of the org: showfullname, true when accounts show their full name (false when unset). */
    public static Object getSystemParam(String key, Long orgId) {
        // The parameter is text. Anything but "true" (any case), including null, gives false.
        return Boolean.parseBoolean(SystemParamServiceHelper.getParameter("gl", orgId, key));
    }

    /** The account property to show as its name for the org: fullname under showfullname, else name. */
    public static String getAcctNameBySysParam(long orgId) {
        // The cast holds because getSystemParam returns a Boolean.
        return (Boolean) getSystemParam("showfullname", orgId) ? "fullname" : "name";
    }

    /**
     * The rate of the currency to the local currency on the date, from the exchange-rate table (bd_exrate, the latest
     * effective by then); 1 for the local currency itself, null when the table has none.
     */
    public static BigDecimal getExchangeRate(long exRateTableId, long currencyId, Long localCurrencyId, Date date) {
        // localCurrencyId is unboxed here, so a null throws NullPointerException.
        if (currencyId == localCurrencyId) {
            return BigDecimal.ONE;
        }
        // The latest rate effective on or before the date comes first, and only it is used.
        DynamicObjectCollection rates = QueryServiceHelper.query("bd_exrate", "excval", new QFilter[] {new QFilter("exratetable", "=", exRateTableId),
            new QFilter("currency", "=", currencyId), new QFilter("localcurrency", "=", localCurrencyId), new QFilter("effectdate", "<=", date)}, "effectdate desc");
        return rates.isEmpty() ? null : rates.get(0).getBigDecimal("excval");
    }

    /** The DataSet's columns, in order. */
    public static List<String> getDataSetCols(DataSet dataSet) {
        return List.of(dataSet.getRowMeta().getFieldNames());
    }

    /** The version of the account master that is valid on the date (start exclusive, end inclusive), or null. */
    public static DynamicObject getAccIdByMasterId(long orgId, long masterId, Date date) {
        // If several versions match, queryOne returns one of them.
        return QueryServiceHelper.queryOne("bd_accountview", "id", new QFilter[] {new QFilter("masterid", "=", masterId),
            new QFilter("startdate", "<", date), new QFilter("enddate", ">=", date)});
    }

    /** Today, from its first moment: an account whose end date is not before it is still valid. */
    public static Date getEndDate() {
        // Midnight is taken in the system default time zone.
        return Date.from(LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /** A serializable object as text, for a page cache or a custom parameter. */
    public static String toSerializedString(Object obj) {
        // fromSerializedString reads this text back.
        return SerializationUtils.serializeToBase64(obj);
    }

    public static Object fromSerializedString(String text) {
        return SerializationUtils.deSerializeFromBase64(text);
    }
}
