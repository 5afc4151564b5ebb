/*
 * Each test reloads its data script, then drives the reciprocal check report through the Host
 * console, so edits to t_gl_acccurrent or t_gl_voucher never reach another test. Most tests make a
 * record disagree, then call query to open the report and run it for a check type. They then
 * select rows, repair them, and read the effect back through the RECORDS and LOG queries. The
 * remaining tests cover the filter's defaults, the pickers' limits and what clearing a field
 * clears.
 */
package kd.fi.gl.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.fi.gl.Host;

/** The reciprocal data check-and-repair report; its check types are the record balance (1) and the record's voucher (2). */
class ReciprocalDataCheckAndRepairPluginTest extends Host {
    /**
     * Ordered by fid, so with fids 1 to 5 the row at index 2 is record 3 and the row at index 4 is
     * record 5; the repair tests read them by position.
     */
    private static final String RECORDS = "sql select fid, famountbalfor, fstatus from t_gl_acccurrent order by fid";
    /**
     * Each repair shown here writes one row, so an empty result means no repair ran.
     */
    private static final String LOG = "sql select fdescription from t_bd_operationlog";

    @BeforeEach
    void data() throws Exception {
        console = start("reciprocal-report.sql");
    }

    /** Opens the report on org 1 over both periods with records, for a check type. */
    private List<String> query(String checkType) {
        // The org is fixed at open; the loop then sets the check type and the period range 202402
        // to 202403, and the query's output lines are returned.
        run("open gl_rpt_reciprocalcheck org=\"1\"");
        for (String field : new String[] {"checktype " + checkType, "startperiod 202402", "endperiod 202403"}) {
            run("set " + field);
        }
        return run("query");
    }

    @Test
    void openDefaultsTheFilterAndLimitsThePickers() {
        // the user's default org, its book type, table, period type and the book's start period
        assertEquals(List.of("value org = 3 Shop", "value booktype = 1 Main", "value startperiod = 202401 2024-01", "value endperiod = 202401 2024-01",
                "value periodtype = 1 Monthly", "value accounttable = 2 Standard chart", "items checktype [1 往来余额与核销日志不符, 2 往来记录的凭证不存在]",
                "opened gl_rpt_reciprocalcheck"), run("open gl_rpt_reciprocalcheck"));
        assertEquals("f7 bos_org [id in (1,2,3)]", run("f7 org").get(0));
        assertEquals("f7 bd_booktype [id in (1)]", run("f7 booktype").get(0));
        // the tables of the org's superiors, and the enabled audited old table
        assertEquals("f7 bd_accounttable [id in (1,2)]", run("f7 accounttable").get(0));
        assertEquals("f7 bd_period [id >= 202401]", run("f7 endperiod").get(0));
        run("close");
        // An org passed when opening replaces the user's default org 3 as the first value set.
        assertEquals("value org = 1 Head office", run("open gl_rpt_reciprocalcheck org=\"1\"").get(0));
    }

    @Test
    void clearingOrgOrBookTypeClearsWhatDependsOnIt() {
        run("open gl_rpt_reciprocalcheck");
        // Clearing the book type clears the table, period type and both periods, and the table
        // picker then has no ids to offer.
        assertEquals(List.of("value booktype = null", "value accounttable = null", "value periodtype = null", "value startperiod = null", "value endperiod = null"),
                run("set booktype null"));
        assertEquals(List.of("f7 bd_accounttable [id in null]"), run("f7 accounttable"));
        run("set booktype 1");
        // Clearing the org empties the book type and period pickers, which then show a null id
        // list.
        assertEquals("value org = null", run("set org null").get(0));
        assertEquals(List.of("f7 bd_booktype [id in null]"), run("f7 booktype"));
        assertEquals(List.of("f7 bd_period [id in null]"), run("f7 startperiod"));
    }

    @Test
    void balanceCheckFindsARecordTheLogDisagreesWithAndRepairSetsItRight() {
        // Record 3 gets balance 5 and status 1 while its amountbal stays 0; check type 1 reports
        // this disagreement.
        run("sql update t_gl_acccurrent set famountbalfor = 5, fstatus = '1' where fid = 3");
        assertEquals(List.of("row 0: id=3 org=1 Head office account=1001 Receivables voucherid=702 period=202403 2024-03 amountfor=-60 amountbalfor=5 "
                + "amount=-60 amountbal=0 status=1", "query accepted"), query("1"));
        run("select 0");
        // the repair logs itself and the list refreshes empty
        assertEquals(List.of(), run("item repairselected"));
        assertEquals(List.of("row 0: fdescription=多选修复-往来余额与核销日志不符"), run(LOG));
        // Repair puts record 3 back to balance 0 and status 2, in line with the amountbal of 0 the
        // query showed.
        assertEquals("row 2: fid=3 famountbalfor=0 fstatus=2", run(RECORDS).get(2));
    }

    @Test
    void voucherCheckFindsARecordWithoutItsVoucherAndRepairRemovesIt() {
        // Removing voucher 702 leaves record 3 pointing to a voucher that no longer exists, which
        // check type 2 reports.
        run("sql delete from t_gl_voucher where fid = 702");
        assertEquals("row 0: id=3 org=1 Head office account=1001 Receivables voucherid=702 period=202403 2024-03 amountfor=-60 amountbalfor=0 "
                + "amount=-60 amountbal=0 status=2", query("2").get(0));
        run("select 0");
        run("item repairselected");
        // record 3 is gone with its log row; record 2 has its 60 back
        assertEquals(List.of("row 0: fid=1 famountbalfor=20 fstatus=0", "row 1: fid=2 famountbalfor=60 fstatus=1", "row 2: fid=4 famountbalfor=-10 fstatus=1",
                "row 3: fid=5 famountbalfor=30 fstatus=0"), run(RECORDS));
        assertEquals(List.of("row 0: n=1"), run("sql select count(*) n from t_gl_reciprocal_log"));
    }

    @Test
    void repairSelectedNeedsARowAndShowsTheRepairsMessage() {
        run("sql update t_gl_acccurrent set famountbalfor = 5, fstatus = '1' where fid = 3");
        query("1");
        // Repair with no row selected only returns a tip.
        assertEquals(List.of("tip: 请选择需要修复的行。"), run("item repairselected"));
        run("select 0");
        // Record 3 is set right after the query but before repair, so repair must check the
        // selected row again; it finds nothing to repair.
        run("sql update t_gl_acccurrent set famountbalfor = 0, fstatus = '2' where fid = 3");
        assertEquals(List.of("tip: 没有需要修复的数据。"), run("item repairselected"));
    }

    @Test
    void repairAllAsksThenRepairsEveryFailingRow() {
        run("sql update t_gl_acccurrent set famountbalfor = 5, fstatus = '1' where fid in (3, 5)");
        // Two failing records plus the query-accepted line give three output lines.
        assertEquals(3, query("1").size());
        assertEquals(List.of("confirm[repairall]: 确定修复查询条件下所有数据吗？"), run("item repairall"));
        run("confirm no");
        assertEquals(List.of(), run(LOG));
        run("item repairall");
        assertEquals(List.of(), run("confirm yes"));
        assertEquals(List.of("row 0: fdescription=全部修复-往来余额与核销日志不符"), run(LOG));
        // Record 3 goes to 0 with status 2, while record 5 goes from the 5 set above to 30 with
        // status 0, so each record is set to its own values rather than a fixed one.
        assertEquals(List.of("row 2: fid=3 famountbalfor=0 fstatus=2", "row 4: fid=5 famountbalfor=30 fstatus=0"), List.of(run(RECORDS).get(2), run(RECORDS).get(4)));
    }
}
