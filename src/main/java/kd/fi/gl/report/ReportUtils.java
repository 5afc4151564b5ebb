/*
 * Provides the currency part of the GL report filters: the currency combo for a filter form, and
 * the condition on a record's currency built from the combo's chosen value. The combo values are
 * exactly what getCurrencyFilter reads back: "allcurrency", "basecurrency" or a currency id as
 * text.
 */
package kd.fi.gl.report;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.report.FilterInfo;
import kd.bos.form.field.ComboItem;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.gl.accsys.AccSysUtil;
import kd.fi.gl.accsys.AccountBookInfo;

/** Helpers of the GL report filter forms. */
public final class ReportUtils {
    private ReportUtils() {
    }

    /** The records in the filter's currency: basecurrency, the book's; allcurrency or none, all (null); else that one. */
    static QFilter getCurrencyFilter(FilterInfo filter) {
        String currency = filter.getString("currency");
        if ("basecurrency".equals(currency)) {
            // basecurrency is resolved through the book of the filter's org and book type; with no
            // such book, the condition compares with 0L rather than failing.
            AccountBookInfo book = AccSysUtil.getBookFromAccSys(filter.getLong("org"), filter.getLong("booktype"));
            return new QFilter("currency", "=", book == null ? 0L : book.getBaseCurrencyId());
        }
        // Any other value must parse as a long id, or Long.valueOf throws NumberFormatException.
        return currency == null || currency.equals("allcurrency") ? null : new QFilter("currency", "=", Long.valueOf(currency));
    }

    /** The currency combo: optionally "allcurrency" and "basecurrency", then each currency by id. */
    public static List<ComboItem> getCurrencyItems(boolean allCurrency, boolean baseCurrency) {
        List<ComboItem> items = new ArrayList<>();
        if (allCurrency) {
            items.add(new ComboItem(new LocaleString(ResManager.loadKDString("所有币种", "ReportUtils_0", "fi-gl-report")), "allcurrency"));
        }
        if (baseCurrency) {
            items.add(new ComboItem(new LocaleString(ResManager.loadKDString("综合本位币", "ReportUtils_1", "fi-gl-report")), "basecurrency"));
        }
        // Currencies come sorted by number, and the DataSet is closed once read. Each id is stored
        // as text, so Long.valueOf in getCurrencyFilter turns it back into the id.
        try (DataSet currencies = QueryServiceHelper.queryDataSet(ReportUtils.class.getName(), "bd_currency", "id, name", null, "number")) {
            for (Row row : currencies) {
                items.add(new ComboItem(new LocaleString(row.getString("name")), String.valueOf(row.getLong("id"))));
            }
        }
        return items;
    }
}
