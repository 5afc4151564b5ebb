/*
 * Opens org 1's initial-balance list before each test, after reloading reciprocal-init.sql, and
 * reaches the end-init and anti-end-init dialogs and the difference form from it. Ending init runs
 * as a task: a test clicks OK, then waits to collect the task's messages. It reads the effect from
 * the state table through STATES and from the records joined to the init rows. A second dialog
 * opened by hand ends an account first, so the first dialog's run meets an account already ended
 * and reports per account. The diff form's amounts follow the list's assist group, currency and
 * account.
 */
package kd.fi.gl.init;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.fi.gl.Host;

/** The end-init dialog with its operations, and the difference form, opened from the initial-balance list. */
class ReciprocalInitEndInitAndDiffTest extends Host {
    /**
     * Only account table 2's states, ordered by account, so row positions follow accounts 1001 to
     * 1004.
     */
    private static final String STATES = "sql select faccountid, fendinitperiod, fisendinit from t_gl_reci_init_state where faccounttableid = 2 order by faccountid";

    @BeforeEach
    void start() throws Exception {
        console = Host.start("reciprocal-init.sql");
        console.exec("open gl_initacccurrent_list imicdimension_bos_org=\"1\"");
    }

    /**
     * Opens the end-init dialog, selects the given comma-separated row indexes and clicks OK;
     * callers still run wait for the task to finish.
     */
    private void endInit(String rows) {
        run("item endinit");
        run("select " + rows);
        run("click btnok");
    }

    @Test
    void endInitRecordsTheStatesAndTurnsInitRowsIntoRecords() {
        // Opening the dialog must output something, or the expected list is compared with an empty
        // one; the first two show lines are the two accounts still to end, both at 202402.
        assertEquals(List.of("entryentity row 0: account=1001 Receivables period=202402 2024-02", "entryentity row 1: account=1003 Payables period=202402 2024-02"),
                run("item endinit").isEmpty() ? List.of() : run("show").subList(0, 2));
        // the account passed in is selected; with none selected OK refuses
        run("select");
        assertEquals(List.of("error: 请选择数据。"), run("click btnok"));
        run("select 0,1");
        // the task's first loading text comes while or after OK is clicked
        List<String> out = new ArrayList<>(run("click btnok"));
        out.addAll(run("wait"));
        assertTrue(out.containsAll(List.of("loading: 结束初始化往来科目:2,已完成:0,进度:0%", "success: 结束初始化成功。", "closed gl_reciprocal_endinit")), out.toString());
        // Accounts 1001 and 1003 are now ended at 202402, 1002 stays open, and 1004 was already
        // ended at 202401.
        assertEquals(List.of("row 0: faccountid=1001 fendinitperiod=202402 fisendinit=1", "row 1: faccountid=1002 fendinitperiod=202401 fisendinit=0",
                "row 2: faccountid=1003 fendinitperiod=202402 fisendinit=1", "row 3: faccountid=1004 fendinitperiod=202401 fisendinit=1"), run(STATES));
        // rows 1, 2, 4 and 5 got records dated the day before 202402; row 3 keeps its record
        assertEquals(List.of("row 0: fid=1 faccountid=1001 famount=100 famountbal=100 fbookeddate=2024-01-31 fstatus=0",
                "row 1: fid=2 faccountid=1001 famount=40 famountbal=40 fbookeddate=2024-01-31 fstatus=0",
                "row 2: fid=3 faccountid=1001 famount=70 famountbal=28 fbookeddate=null fstatus=1",
                "row 3: fid=4 faccountid=1002 famount=50 famountbal=50 fbookeddate=2024-01-31 fstatus=0",
                "row 4: fid=5 faccountid=1003 famount=60 famountbal=60 fbookeddate=2024-01-31 fstatus=0"),
                run("sql select i.fid, r.faccountid, r.famount, r.famountbal, r.fbookeddate, r.fstatus from t_gl_initacccurrent i "
                        + "join t_gl_acccurrent r on r.fid = i.freciprocalrecordid where i.forgid = 1 order by i.fid"));
    }

    @Test
    void endingAnAccountTwiceFailsAndTheDialogShowsTheResult() {
        run("item endinit");
        // a second dialog ends Payables first
        run("open gl_reciprocal_endinit needEndInit=true accounttable=2 book=11");
        run("select 1");
        run("click btnok");
        run("wait");
        // The first dialog still lists both accounts, so its run tries Payables again after the
        // second dialog ended it.
        run("select 0,1");
        run("click btnok");
        List<String> out = run("wait");
        // Receivables, numbered 1122, succeeds and Payables, numbered 2202, fails, so one run
        // reports both a success and an error.
        assertTrue(out.containsAll(List.of("success: 1122", "error: 科目2202的往来初始化已经结束。")), out.toString());
        // the dialog stays open, reloaded with nothing left to end
        assertFalse(out.stream().anyMatch(line -> line.startsWith("closed")));
        assertTrue(run("show").stream().noneMatch(line -> line.startsWith("entryentity row")));
    }

    @Test
    void okAfterAFailedRunReportsTheNewRun() {
        run("item endinit");
        // a second dialog ends Payables; the first then fails on it and stays open with Receivables
        run("open gl_reciprocal_endinit needEndInit=true accounttable=2 book=11");
        run("select 1");
        run("click btnok");
        run("wait");
        run("select 1");
        run("click btnok");
        assertTrue(run("wait").contains("error: 科目2202的往来初始化已经结束。"));
        // OK again ends Receivables, and this run is the one reported
        run("select 0");
        run("click btnok");
        List<String> out = run("wait");
        assertTrue(out.containsAll(List.of("success: 结束初始化成功。", "closed gl_reciprocal_endinit")), out.toString());
    }

    @Test
    void antiEndInitRemovesStatesAndRecordsUnlessWrittenOff() {
        // Ends Receivables and Payables so there are new records for the reversal to remove.
        endInit("0,1");
        run("wait");
        // row 1's new record has been written off
        run("sql update t_gl_reciprocal_log set fbuyerentryid = (select freciprocalrecordid from t_gl_initacccurrent where fid = 1)");
        run("item antiendinit");
        // Account 1004, ended in the script's data, is listed along with the two accounts just
        // ended.
        assertEquals(List.of("entryentity row 0: account=1001 Receivables period=202402 2024-02", "entryentity row 1: account=1003 Payables period=202402 2024-02",
                "entryentity row 2: account=1004 Other receivables period=202401 2024-01"), run("show").subList(0, 3));
        run("select 0,1,2");
        run("click btnok");
        List<String> out = run("wait");
        // Results are per account: Payables and 1221 are reversed, while Receivables is refused
        // because its record is written off.
        assertTrue(out.containsAll(List.of("success: 2202, 1221", "error: 科目1122的往来记录已核销，不能反初始化。")), out.toString());
        // The states of 1003 and 1004 are gone, and 1001 stays ended because its reversal was
        // refused.
        assertEquals(List.of("row 0: faccountid=1001 fendinitperiod=202402 fisendinit=1", "row 1: faccountid=1002 fendinitperiod=202401 fisendinit=0"), run(STATES));
        // Both init rows of these accounts now hold record id 0, so neither points to a record.
        assertEquals(List.of("row 0: fid=4 freciprocalrecordid=0", "row 1: fid=5 freciprocalrecordid=0"),
                run("sql select fid, freciprocalrecordid from t_gl_initacccurrent where faccountid in (1002, 1003) order by fid"));
    }

    @Test
    void diffFormComparesTheBalanceWithTheInitAmountsOfTheAssistValues() {
        // Setting the assist group on the list fills the diff form, whose lines come back prefixed
        // with its form key: a balance of 300 less init 100 gives a difference of 200, shown in
        // red.
        List<String> out = run("set assgrp 501");
        assertTrue(out.containsAll(List.of("gl_reci_initdiff: value acctname = 1122             Receivables", "gl_reci_initdiff: value curlocal = 1 Yuan",
                "gl_reci_initdiff: value amountfor = 300", "gl_reci_initdiff: value initfor = 100", "gl_reci_initdiff: value diffamountfor = 200",
                "gl_reci_initdiff: control diffamountfor {key=diffamountfor, forecolor=#ff0000}")), out.toString());
        // in dollars the balance and the init amounts agree: nothing is coloured
        out = run("set currency 2");
        // In dollars the local balance and the local init amount are both 70, a difference of
        // zero.
        assertTrue(out.containsAll(List.of("gl_reci_initdiff: value amountlocal = 70", "gl_reci_initdiff: value initlocal = 70")), out.toString());
        // A zero difference sets no control colour.
        assertFalse(out.stream().anyMatch(line -> line.contains("control diff")));
        // a credit account's balance counts negative: -80 against both versions' 50 + 60
        run("set assgrp null");
        run("set currency 1");
        out = run("set account 1003");
        assertTrue(out.contains("gl_reci_initdiff: value diffamountfor = -190"), out.toString());
    }
}
