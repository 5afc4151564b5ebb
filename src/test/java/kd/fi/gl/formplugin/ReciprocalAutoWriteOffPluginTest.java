/*
 * Drives the automatic write-off form through the console on the reciprocal-writeoff.sql data. It
 * covers the defaults on opening, the pickers' conditions, the resets of dependent fields, the
 * background run and its progress texts, blocking through the write-off cache, the checks made
 * before a run, the rollback of a failing run, and how the schemes pair records. The form's output
 * is compared as the console's printed lines, and the tables are read back with sql commands.
 */
package kd.fi.gl.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.fi.gl.Host;
import kd.fi.gl.cache.CacheHelper;
import kd.fi.gl.cache.CacheModule;
import kd.fi.gl.cache.DistributeCache;

/** The automatic write-off form and its reciprocal_writeoff operation; messages are named by resource key. */
class ReciprocalAutoWriteOffPluginTest extends Host {
    /**
     * Expected message texts, compared with the console lines that follow a "tip: ", "error: ",
     * "success: " or "message: " prefix.
     */
    private static final String RUNNING_1 = "\u8be5\u7ec4\u7ec7\u548c\u8d26\u7c3f\u7ec4\u5408\u5df2\u7ecf\u5728\u6838\u9500\uff0c\u8bf7\u7a0d\u540e\u518d\u6838\u9500\u3002";
    private static final String NO_BOOK_0 = "\u5f53\u524d\u6240\u9009\u6761\u4ef6\u4e0b\u6ca1\u6709\u53ef\u7528\u8d26\u7c3f\u3002";
    private static final String NO_SCHEME_2 = "\u79d1\u76ee\uff0c\u5728\u5f53\u524d\u6838\u7b97\u7ec4\u7ec7\u4e0d\u5b58\u5728\u6838\u9500\u65b9\u6848\u3002";
    private static final String NO_RECORD_3 = "\u5f53\u524d\u6240\u9009\u6761\u4ef6\u6ca1\u6709\u7b26\u5408\u6761\u4ef6\u7684\u6838\u9500\u3002";
    private static final String NO_ACCOUNT_9 = "\u79d1\u76ee\u4e0d\u80fd\u4e3a\u7a7a";
    private static final String SUCCESS_10 = "\u6838\u9500\u6210\u529f\u3002";
    private static final String NOTHING_MATCHED_11 = "\u5f53\u524d\u6240\u9009\u6761\u4ef6\u6ca1\u6709\u7b26\u5408\u6761\u4ef6\u7684\u6838\u9500\u6570\u636e\u3002";
    private static final String FAILED_12 = "\u6838\u9500\u5931\u8d25\u3002";
    private static final String DELETED_ACCOUNT_13 = "\u5b58\u5728\u5df2\u88ab\u5220\u9664\u7684\u79d1\u76ee\uff0c\u8bf7\u5173\u95ed\u754c\u9762\u91cd\u65b0\u6253\u5f00\u518d\u64cd\u4f5c\u3002";
    private static final String NO_END_PERIOD_14 = "\u7ed3\u675f\u671f\u95f4\u4e0d\u80fd\u4e3a\u7a7a\u3002";
    /**
     * Reads every record's foreign balance and status in id order, so a whole table state compares
     * as one list.
     */
    private static final String BALANCES = "sql select fid, famountbalfor, fstatus from t_gl_acccurrent order by fid";
    private static final String LOG = "sql select fbuyerentryid, fwriteoffentryid, fwriteofffor from t_gl_reciprocal_log order by fid";

    @BeforeEach
    void start() throws Exception {
        // Host.start resets the store and reloads the data file, so each test starts from the same
        // rows.
        console = Host.start("reciprocal-writeoff.sql");
    }

    private void openOnOrg1() {
        run("open gl_reci_autowriteoff");
        run("set org 1");
        run("set account 1001,1002");
    }

    /** Clicks write off and waits for the background task: all that the form showed. */
    private List<String> writeOff() {
        // The click only starts the task; "wait" returns what the form showed once it finished,
        // and both outputs are joined so assertions see the whole run.
        List<String> out = new ArrayList<>(run("click writeoff"));
        out.addAll(run("wait"));
        return out;
    }

    @Test
    void openDefaultsOrgBookPeriodsAndAccount() {
        assertHas(run("open gl_reci_autowriteoff"), "visible processlable,leftbrackets,haswriteoffcount,percent,allcount,rightbrackets = false",
                "value org = 2 Branch", "value booktype = 1 Main", "visible booktype = true", "value startperiod = 202402 2024-02",
                "value endperiod = 202402 2024-02", "value account = [1001 Receivables]");
        run("close");
        run("sql update t_bos_user set fdefaultorgid = 1");
        assertHas(run("open gl_reci_autowriteoff"), "value org = 1 Head office");
        run("close");
        // the user's default org has no book: the first permitted org with a book and an init state, by number
        run("sql update t_bos_user set fdefaultorgid = 3");
        assertHas(run("open gl_reci_autowriteoff"), "value org = 2 Branch");
    }

    @Test
    void pickersOfferTheOrgsBookTypesPeriodsAndEndedAccounts() {
        run("open gl_reci_autowriteoff");
        // Each picker's first printed line is the list it opens with its conditions; the account
        // picker is limited to leaf, checked accounts of table 2 whose master is 1001.
        assertEquals("f7 bos_org [id in (1,1,2)]", run("f7 org").get(0));
        assertEquals("f7 bd_booktype [id in (1)]", run("f7 booktype").get(0));
        assertEquals(List.of("f7 selected 202402", "f7 bd_period [id in (202401,202402,202403)]"), run("f7 endperiod").subList(0, 2));
        assertEquals("f7 bd_accountview [id not in (), isleaf = 1, accheck = 1, accounttable = 2, masterid in (1001)]", run("f7 account").get(0));
        run("set endperiod null");
        // Without an end period, the account picker gives NO_END_PERIOD_14 and does not open.
        assertEquals(List.of("tip: " + NO_END_PERIOD_14, "f7 cancelled"), run("f7 account"));
    }

    @Test
    void changesResetTheDependentFields() {
        run("open gl_reci_autowriteoff");
        run("set org 1");
        // A new book type clears the accounts and moves both periods to 202403.
        assertHas(run("set booktype 2"), "value startperiod = 202403 2024-03", "value endperiod = 202403 2024-03", "value account = []");
        run("set booktype 1");
        assertHas(run("set startperiod 202403"), "value endperiod = 202403 2024-03");
        // before 202402 the book used the old table, whose ended account is Old receivables
        assertHas(run("set endperiod 202401"), "value startperiod = 202401 2024-01", "value account = [1011 Old receivables]");
    }

    @Test
    void writeOffRunsInTheBackgroundAndReportsTheCount() {
        openOnOrg1();
        List<String> out = writeOff();
        // The run disables the button and shows allcount 9 and haswriteoffcount 5 (the five
        // records left with a non-zero fstatus in pairsOppositeBalancesUnderTheSchemeOptions).
        // After the run it enables the button again and resets allcount to 0.
        assertHas(out, "enable writeoff = false", "text allcount = 9", "text haswriteoffcount = 5", "success: " + SUCCESS_10,
                "enable writeoff = true", "text allcount = 0");
        // what is left cannot be paired
        assertHas(writeOff(), "tip: " + NOTHING_MATCHED_11);
    }

    @Test
    void aRunOfTheSameOrgAndBookTypeThatHasNotFinishedBlocksAnother() {
        openOnOrg1();
        // another page's task of org 1 and book type 1 (task id "11") is still running
        DistributeCache cache = CacheHelper.getDistributeCache(CacheModule.writeoff);
        // The key is the task id, and key + "isFinish" holds whether that task has ended.
        cache.put("11", "11");
        cache.put("11isFinish", "false");
        assertEquals(List.of("tip: " + RUNNING_1), run("click writeoff"));
        // once it has finished, a run starts even if that page never polled
        cache.put("11isFinish", "true");
        // With "true" stored, the same key no longer blocks a new run.
        assertHas(writeOff(), "success: " + SUCCESS_10);
    }

    @Test
    void writeOffChecksFieldsBookSchemesAndRecords() {
        openOnOrg1();
        run("set account null");
        // Each check is reached only when the earlier ones pass: empty account, deleted account
        // 9999, no record for 1002 from 202403, no scheme, then no book for book type 2.
        assertEquals(List.of("tip: " + NO_ACCOUNT_9), run("click writeoff"));
        run("set account 9999");
        assertEquals(List.of("error: " + DELETED_ACCOUNT_13), run("click writeoff"));
        run("set startperiod 202403");
        run("set account 1002");
        assertEquals(List.of("tip: " + NO_RECORD_3), run("click writeoff"));
        run("sql delete from t_gl_reciprocal_scheme");
        // The scheme message is prefixed with the account's name, Payables.
        assertEquals(List.of("tip: Payables" + NO_SCHEME_2), run("click writeoff"));
        run("set booktype 2");
        run("set account 1001");
        assertEquals(List.of("message: " + NO_BOOK_0), run("click writeoff"));
    }

    @Test
    void aFailingOperationWritesNothingAndShowsItsError() {
        openOnOrg1();
        // Order 9 makes the operation fail. The error line is FAILED_12 followed by the
        // operation's own text, and the button is enabled again.
        run("sql update t_gl_reciprocal_scheme set fverifiorder = '9' where fid = 1");
        List<String> before = run(BALANCES);
        assertHas(writeOff(), "error: " + FAILED_12 + "write-off order 9 of scheme S1 is unknown", "enable writeoff = true");
        // The balances read before and after must be equal, so the failed run changed no record.
        assertEquals(before, run(BALANCES));
    }

    @Test
    void pairsOppositeBalancesUnderTheSchemeOptions() {
        openOnOrg1();
        // Record 1 keeps 20 after two log rows take 50 and 30 from it and ends with fstatus 1; the
        // records written off to 0 end with fstatus 2.
        writeOff();
        // Receivables (S1, earliest first): 1 takes 3, then 2; 4 is in dollars, 5 is after the period
        // Payables (S2): 12's voucher is not posted, 13 has no business number, 14 differs in amount: 15 takes 11
        assertEquals(List.of("row 0: fid=1 famountbalfor=20 fstatus=1", "row 1: fid=2 famountbalfor=0 fstatus=2", "row 2: fid=3 famountbalfor=0 fstatus=2",
                "row 3: fid=4 famountbalfor=20 fstatus=0", "row 4: fid=5 famountbalfor=-40 fstatus=0", "row 5: fid=11 famountbalfor=0 fstatus=2",
                "row 6: fid=12 famountbalfor=60 fstatus=0", "row 7: fid=13 famountbalfor=60 fstatus=0", "row 8: fid=14 famountbalfor=40 fstatus=0",
                "row 9: fid=15 famountbalfor=0 fstatus=2"), run(BALANCES));
        assertEquals(List.of("row 0: fbuyerentryid=1 fwriteoffentryid=3 fwriteofffor=50", "row 1: fbuyerentryid=1 fwriteoffentryid=2 fwriteofffor=30",
                "row 2: fbuyerentryid=15 fwriteoffentryid=11 fwriteofffor=60"), run(LOG));
    }

    @Test
    void reverseOrderTakesTheLatestFirst() {
        openOnOrg1();
        // With freverordersamedire set to '1' on scheme 1, record 2 is taken before 3, the reverse
        // of the default order.
        run("sql update t_gl_reciprocal_scheme set freverordersamedire = '1' where fid = 1");
        writeOff();
        assertEquals(List.of("row 0: fbuyerentryid=1 fwriteoffentryid=2 fwriteofffor=30", "row 1: fbuyerentryid=1 fwriteoffentryid=3 fwriteofffor=50"),
                run(LOG).subList(0, 2));
    }
}
