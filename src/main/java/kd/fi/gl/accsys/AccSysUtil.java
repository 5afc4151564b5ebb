package kd.fi.gl.accsys;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.field.ComboItem;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.fi.gl.util.PermissonType;

/** The accounting system: which orgs the user may work on, and their books. */
public final class AccSysUtil {
    private AccSysUtil() {
    }

    /** The book types the org has a book of, as combo items (book type name, id). */
    public static List<ComboItem> getBookTypeComboByOrg(Long orgId) {
        List<ComboItem> items = new ArrayList<>();
        // There is one item per book row, ordered by book type id.
        try (DataSet books = QueryServiceHelper.queryDataSet(AccSysUtil.class.getName(), "gl_accountbook", "bookstype, bookstype.name name",
                new QFilter("org", "=", orgId).toArray(), "bookstype")) {
            for (Row row : books) {
                // The value is the book type id as text. getAllBookTypeByOrg and
                // getAllOrgIdByComboItems parse it back with Long.valueOf.
                items.add(new ComboItem(new LocaleString(row.getString("name")), String.valueOf(row.getLong("bookstype"))));
            }
        }
        return items;
    }

    /** The ids of the book types the org has a book of, in id order. */
    public static List<Long> getBookTypeByOrg(Long orgId) {
        // Returns the same list as getAllBookTypeByOrg.
        return getAllBookTypeByOrg(orgId);
    }

    /** The books of the orgs of the book type. */
    public static List<AccountBookInfo> getBookFromAccSys(Set<Long> orgIds, Long bookTypeId) {
        List<AccountBookInfo> books = new ArrayList<>();
        // Results are ordered by org, and an org without a book of the type adds nothing. Each
        // AccountBookInfo then reloads its own row, one more query per book.
        QueryServiceHelper.query("gl_accountbook", "id", new QFilter[] {new QFilter("org", "in", orgIds), new QFilter("bookstype", "=", bookTypeId)}, "org")
                .forEach(book -> books.add(new AccountBookInfo(book.getLong("id"))));
        return books;
    }

    /** The ids of the book types the org has a book of, in id order. */
    public static List<Long> getAllBookTypeByOrg(Long orgId) {
        List<Long> ids = new ArrayList<>();
        getBookTypeComboByOrg(orgId).forEach(item -> ids.add(Long.valueOf(item.getValue())));
        return ids;
    }

    /** The ids of the orgs where the current user holds the permission on the entity, in id order. */
    public static List<Long> getAcctOrgPkList(String entityId, boolean includeDisabled, PermissonType permissonType) {
        // Reads the permissions of the current request's user. The permission is passed by the
        // enum constant's name.
        return PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), entityId, permissonType.name());
    }

    public static QFilter getAccountingOrgFilter(String entityId, boolean includeDisabled, PermissonType permissonType) {
        return new QFilter("id", "in", getAcctOrgPkList(entityId, includeDisabled, permissonType));
    }

    /** The current user's default org when the user holds the permission there, else 0. */
    public static long getDefaultOrgId(String entityId, boolean includeDisabled, PermissonType permissonType) {
        // With no user row the org is 0. A result of 0 means no usable default either way.
        DynamicObject user = QueryServiceHelper.queryOne("bos_user", "defaultorg", new QFilter("id", "=", RequestContext.get().getCurrUserId()).toArray());
        long orgId = user == null ? 0L : user.getLong("defaultorg");
        return getAcctOrgPkList(entityId, includeDisabled, permissonType).contains(orgId) ? orgId : 0L;
    }

    /**
     * Each value must be number text, or Long.valueOf throws NumberFormatException. Repeats merge,
     * and first order is kept.
     */
    public static Set<Long> getAllOrgIdByComboItems(List<ComboItem> items) {
        Set<Long> orgIds = new LinkedHashSet<>();
        items.forEach(item -> orgIds.add(Long.valueOf(item.getValue())));
        return orgIds;
    }

    public static int getAllBookTypeCount() {
        // Counts by reading every row of bd_booktype, with no filter.
        try (DataSet bookTypes = QueryServiceHelper.queryDataSet(AccSysUtil.class.getName(), "bd_booktype", "id", null, null)) {
            int count = 0;
            for (Row ignored : bookTypes) {
                count++;
            }
            return count;
        }
    }

    /** The book types of the orgs' books; null, no restriction, when no org is given. */
    public static List<Long> getBookTypeIdList(List<Long> orgIds) {
        // Null means no restriction, not "none". Callers must not read it as an empty result.
        if (orgIds == null || orgIds.isEmpty()) {
            return null;
        }
        Set<Long> bookTypeIds = new LinkedHashSet<>();
        // The set keeps each book type once, in book type id order.
        try (DataSet books = QueryServiceHelper.queryDataSet(AccSysUtil.class.getName(), "gl_accountbook", "bookstype",
                new QFilter("org", "in", orgIds).toArray(), "bookstype")) {
            books.forEach(row -> bookTypeIds.add(row.getLong("bookstype")));
        }
        return new ArrayList<>(bookTypeIds);
    }

    /** The org's book of the book type, or null when it has none. */
    public static AccountBookInfo getBookFromAccSys(Long orgId, Long bookTypeId) {
        // The row is read again by id in AccountBookInfo.
        DynamicObject book = QueryServiceHelper.queryOne("gl_accountbook", "id",
                new QFilter[] {new QFilter("org", "=", orgId), new QFilter("bookstype", "=", bookTypeId)});
        return book == null ? null : new AccountBookInfo(book.getLong("id"));
    }
}
