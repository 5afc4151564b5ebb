package kd.fi.gl.formplugin.voucher;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.list.QueryBuilder;
import kd.bos.orm.query.QFilter;
import kd.fi.gl.Host;

/** The voucher list: its plug-in VoucherList and the data provider it hands the list. */
class VoucherListTest extends Host {
    /**
     * Org 1's vouchers in book type 1: four entry rows across vouchers 801 to 803.
     */
    private static final String ORG1 = "search org.id=1 booktype.id=1";

    @BeforeEach
    void data() throws Exception {
        console = start("voucher-list.sql");
        run("open gl_voucher_list");
    }

    /** A provider of the open list reading org 1's vouchers (and these), showing the column. */
    private VoucherListDataProvider provider(String column, QFilter... filters) {
        VoucherListDataProvider provider = new VoucherListDataProvider(console.current());
        QueryBuilder builder = new QueryBuilder();
        builder.setEntityType(EntityMetadataCache.getDataEntityType("gl_voucher"));
        // Each alias equals its field name, so summary keys read "entries.debitlocal" and
        // "entries.creditlocal".
        builder.setSelectFields("id, entries.debitlocal entries.debitlocal, entries.creditlocal entries.creditlocal");
        builder.setFilters(Stream.concat(Stream.of(new QFilter("org.id", "=", 1L)), Stream.of(filters)).toArray(QFilter[]::new));
        provider.setQueryBuilder(builder);
        // The one visible column decides whether counts are of entry rows or of vouchers.
        provider.setVisibleSelectFieldList(List.of(new ListField(column)));
        return provider;
    }

    @Test
    void aPageHoldsTheEntryRowsOfItsVouchers() {
        // two vouchers a page: 803 is on the next one
        assertEquals(List.of("filter {org.id=[1], booktype.id=[1]}", "count 4, bills 3, summary [entries.debitlocal=180, entries.creditlocal=50]",
                "list 3 rows", "row 0: id=801 billno=V801 entries.account.number=1122 entries.debitlocal=100 entries.creditlocal=0",
                "row 1: id=802 billno=V802 entries.account.number=1122 entries.debitlocal=50 entries.creditlocal=0",
                "row 2: id=802 billno=V802 entries.account.number=2202 entries.debitlocal=0 entries.creditlocal=50"), run(ORG1));
        // org 2's five vouchers make three pages; the counts and totals stay those of the whole filter
        run("search org.id=2 booktype.id=1");
        // Every page repeats the whole filter's counts and totals, not those of the page.
        String whole = "count 7, bills 5, summary [entries.debitlocal=96, entries.creditlocal=76]";
        assertEquals(List.of(whole, "list 3 rows", "row 0: id=806 billno=V806 entries.account.number=1122 entries.debitlocal=6 entries.creditlocal=0",
                "row 1: id=806 billno=V806 entries.account.number=2202 entries.debitlocal=0 entries.creditlocal=6",
                "row 2: id=807 billno=V807 entries.account.number=1122 entries.debitlocal=7 entries.creditlocal=0"), run("page 2"));
        // Five vouchers at two a page leave only 808 on page 3.
        assertEquals(List.of(whole, "list 1 rows", "row 0: id=808 billno=V808 entries.account.number=1122 entries.debitlocal=8 entries.creditlocal=0"), run("page 3"));
        // a new search starts on the first page of its filter
        assertHas(run(ORG1), "list 3 rows", "row 0: id=801 billno=V801 entries.account.number=1122 entries.debitlocal=100 entries.creditlocal=0");
        assertHas(run("page 2"), "list 1 rows", "row 0: id=803 billno=V803 entries.account.number=1122 entries.debitlocal=30 entries.creditlocal=0");
    }

    @Test
    void selectAllReadsIdsOnlyButAnExportReadsEveryColumn() {
        run(ORG1);
        // Select all gives one id per entry row, so 802 appears twice.
        assertEquals(List.of("selected all 4 rows", "selected id=801", "selected id=802", "selected id=802", "selected id=803"), run("select all"));
        assertHas(run("op exportlist"), "exported 4 rows", "exported id=803 billno=V803 entries.account.number=1122 entries.debitlocal=30 entries.creditlocal=0");
        // With this parameter false, select all reads every column just as the export does.
        run("sql INSERT INTO t_bos_sysparam (fid, fapp, forgid, fname, fvalue) VALUES (1, '83bfebc8000017ac', 0, "
                + "'fi.gl.voucher.query.isOnlyPK4SelectedAllRows', 'false')");
        assertHas(run("select all"), "selected id=803 billno=V803 entries.account.number=1122 entries.debitlocal=30 entries.creditlocal=0");
    }

    @Test
    void countsAreOfEntryRowsOnlyWhenEntryFieldsAreShown() {
        run(ORG1);
        // An entry column is shown, so all 4 entry rows are counted.
        assertEquals(4, provider("entries.debitlocal", new QFilter("booktype.id", "=", 1L)).getRealCount());
        // With only a header column, the 3 vouchers are counted.
        assertEquals(3, provider("billno", new QFilter("booktype.id", "=", 1L)).getRealCount());
        // The bill count stays at 3 vouchers whatever the column.
        assertEquals(3, provider("entries.debitlocal", new QFilter("booktype.id", "=", 1L)).getBillDataCount());
        // an account's master id is not a voucher column: the list counts the rows itself
        assertHas(run("search entries.account.masterid=1001"), "count 3, bills 3, summary [entries.debitlocal=180, entries.creditlocal=0]");
    }

    @Test
    void totalsAreOfEveryRowUnderTheFilterNotThePage() {
        // The totals cover all 6 rows, though a page of two vouchers lists only 4 of them.
        assertHas(run("search org.id=1"), "count 6, bills 3, summary [entries.debitlocal=180, entries.creditlocal=180]", "list 4 rows");
        // the account's master id needs the account table: the list's own summary of its rows
        assertEquals("[entries.debitlocal=0, entries.creditlocal=180]",
                provider("billno", new QFilter("entries.account.masterid", "=", 1002L)).getSummaryResults().toString());
    }

    @Test
    void commonAssistsShowOnlyTheValuesTheOrgsMayUse() {
        // with no book type chosen there is no common-assist table: Port (org 3's) and empty projects count too
        assertEquals("[entries.debitlocal=180, entries.creditlocal=180]", provider("billno").getSummaryResults().toString());
        run(ORG1);
        VoucherListDataProvider provider = provider("billno");
        // After two calls there are still only 2 filters, org and common assist, so the second
        // call adds nothing.
        provider.getQueryBuilder();
        assertEquals(2, provider.getQueryBuilder().getFilters().length);
        // Values outside the orgs' common assists drop out: credit falls from 180 to 50.
        assertEquals("[entries.debitlocal=180, entries.creditlocal=50]", provider.getSummaryResults().toString());
    }
}
