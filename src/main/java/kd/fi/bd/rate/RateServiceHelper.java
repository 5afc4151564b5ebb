package kd.fi.bd.rate;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

/** Exchange-rate settings. */
public final class RateServiceHelper {
    private RateServiceHelper() {
    }

    /** The base-data parameter indirectrate (app bd, no org): whether rates may be quoted indirectly. */
    public static boolean isEnableIndirectRateConversion() {
        // When the parameter is absent, parseBoolean(null) is false and indirect conversion stays
        // off.
        return Boolean.parseBoolean(SystemParamServiceHelper.getParameter("bd", 0L, "indirectrate"));
    }

    /** The quotation of the currency pair's latest rate effective by the date (bd_exrate.quotetype); direct when none. */
    public static RateType getRateType(long currencyId, long baseCurrencyId, Date date) {
        // Rows come in effectdate desc order, so the first is the latest rate effective on or
        // before the date. No rate, or any quotetype other than INDIRECT_RATE's "1", gives direct.
        DynamicObjectCollection rates = QueryServiceHelper.query("bd_exrate", "quotetype", new QFilter[] {new QFilter("currency", "=", currencyId),
            new QFilter("localcurrency", "=", baseCurrencyId), new QFilter("effectdate", "<=", date)}, "effectdate desc");
        return !rates.isEmpty() && RateType.INDIRECT_RATE.getStrValue().equals(rates.get(0).getString("quotetype")) ? RateType.INDIRECT_RATE : RateType.DIRECT_RATE;
    }
}
