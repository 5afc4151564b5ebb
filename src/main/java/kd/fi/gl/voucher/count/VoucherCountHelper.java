package kd.fi.gl.voucher.count;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/** Counts vouchers and voucher entry rows straight from their own columns. */
public final class VoucherCountHelper {
    private static final String ENTITY = "gl_voucher";

    private VoucherCountHelper() {
    }

    /**
     * Whether every filter is a plain condition on a column of the voucher or of its entry rows (a field, or the id of a
     * base data field), so that no other table need be read to count.
     */
    public static boolean checkFilterOptEnable(QFilter[] filters) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(ENTITY);
        for (QFilter filter : filters) {
            // Null filters are skipped, as optimizeVoucherFilters drops them.
            if (filter == null) {
                continue;
            }
            // Any filter with nested and/or parts turns the plain count off.
            if (!filter.getNested().isEmpty()) {
                return false;
            }
            // For example, "entries.account.id" gives [entries, account, id]. A trailing id and a
            // leading entries are dropped, which leaves [account]. "account.number" stays two
            // parts and fails the check.
            List<String> path = new ArrayList<>(Arrays.asList(filter.getProperty().split("\\.")));
            if (path.size() > 1 && "id".equals(path.get(path.size() - 1))) {
                path.remove(path.size() - 1);
            }
            if (path.size() > 1 && "entries".equals(path.get(0))) {
                path.remove(0);
            }
            // What is left must be one property found on gl_voucher.
            if (path.size() != 1 || type.findProperty(path.get(0)) == null) {
                return false;
            }
        }
        return true;
    }

    /** The filters to count with: the given ones without the empty places. */
    public static List<QFilter> optimizeVoucherFilters(QFilter[] filters) {
        return Arrays.stream(filters).filter(Objects::nonNull).toList();
    }

    /** How many voucher entry rows pass the filters. */
    public static int queryEntryCount(List<QFilter> filters) {
        // The query gives one result row per entry row that passes.
        return QueryServiceHelper.query(ENTITY, "entries.id entryid", filters.toArray(new QFilter[0])).size();
    }

    /** How many vouchers pass the filters. */
    public static int queryVoucherCount(List<QFilter> filters) {
        // The ids are made distinct, so a voucher returned on several rows counts once.
        return (int) QueryServiceHelper.query(ENTITY, "id", filters.toArray(new QFilter[0])).stream().map(row -> row.getLong("id")).distinct().count();
    }
}
