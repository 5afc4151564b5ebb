/*
 * Runs the importbal, importbalall and deleteall items of the initial-balance list and checks
 * their effect by reading t_gl_initacccurrent directly with SQL. Each item first prints a confirm
 * prompt: "confirm yes" carries out the operation and "confirm no" leaves the rows as they were.
 * Expectations rely on the ids and amounts in reciprocal-init.sql, and, as the expected lines
 * show, inserted rows take ids from 1000000 upward.
 */
package kd.fi.gl.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.fi.gl.Host;

/** The importbal and delete operations, run from the initial-balance list as a user would. */
class ReciprocalInitOperationsTest extends Host {
    /**
     * Org 1's init rows ordered by fid, so a whole table state can be compared as one list of
     * lines.
     */
    private static final String ROWS = "sql select fid, faccountid, fassgrpid, fcurrencyid, famountfor from t_gl_initacccurrent where forgid = 1 order by fid";

    @BeforeEach
    void start() throws Exception {
        console = Host.start("reciprocal-init.sql");
    }

    /**
     * Returns the final printed line. An empty output makes the index -1, and get then throws
     * IndexOutOfBoundsException.
     */
    private String last(String command) {
        List<String> out = run(command);
        return out.get(out.size() - 1);
    }

    @Test
    void importBalanceAsksFirstThenReplacesTheAccountsRowsByItsBalances() {
        run("open gl_initacccurrent_list imicdimension_bos_org=\"1\"");
        assertEquals(List.of("confirm[importbal]: 导入核算维度余额将删除科目下原有往来初始化数据，是否继续？"), run("item importbal"));
        List<String> before = run(ROWS);
        // Declining must leave every row exactly as it was before the prompt.
        run("confirm no");
        assertEquals(before, run(ROWS));
        run("item importbal");
        // Accepting deletes 1001's base-currency rows (fid 1 and 2) and inserts 1000000 and
        // 1000001. The USD row fid 3 and the other accounts' rows are untouched.
        assertEquals("success: 导入核算维度余额成功。", run("confirm yes").get(0));
        // the base-currency rows of 1001 are now its 202402 balances, one per assist group (502's two rows summed)
        assertEquals(List.of("row 0: fid=3 faccountid=1001 fassgrpid=501 fcurrencyid=2 famountfor=10",
                "row 1: fid=4 faccountid=1002 fassgrpid=0 fcurrencyid=1 famountfor=50", "row 2: fid=5 faccountid=1003 fassgrpid=0 fcurrencyid=1 famountfor=60",
                "row 3: fid=7 faccountid=1004 fassgrpid=0 fcurrencyid=1 famountfor=9", "row 4: fid=1000000 faccountid=1001 fassgrpid=501 fcurrencyid=1 famountfor=300",
                "row 5: fid=1000001 faccountid=1001 fassgrpid=502 fcurrencyid=1 famountfor=120"), run(ROWS));
    }

    @Test
    void importReplacesOnlyTheChosenAssistGroupAndCurrency() {
        run("open gl_initacccurrent_list imicdimension_bos_org=\"1\"");
        // With assgrp 501 in the header only 501's base-currency row is replaced, by fid 1000000
        // with 300. Fid 2 of group 502 keeps its 40.
        run("set assgrp 501");
        run("item importbal");
        run("confirm yes");
        assertEquals(List.of("row 0: fid=2 faccountid=1001 fassgrpid=502 fcurrencyid=1 famountfor=40",
                "row 1: fid=3 faccountid=1001 fassgrpid=501 fcurrencyid=2 famountfor=10"),
                run(ROWS).subList(0, 2));
        assertEquals("row 5: fid=1000000 faccountid=1001 fassgrpid=501 fcurrencyid=1 famountfor=300", last(ROWS));
    }

    @Test
    void importBalanceRefusesWithoutAccountOrPermissionOrWhenEnded() {
        // Org 3 has no account in the header, so a tip comes back before any confirm.
        run("open gl_initacccurrent_list imicdimension_bos_org=\"3\"");
        assertEquals(List.of("tip: 请填入科目。"), run("item importbal"));
        run("close");
        run("open gl_initacccurrent_list imicdimension_bos_org=\"4\"");
        // Org 4's refusal for lacking permission only appears after the confirm is accepted.
        run("item importbal");
        assertEquals(List.of("error: 无“导入核算维度余额”的权限，请联系管理员。"), run("confirm yes"));
        run("close");
        run("open gl_initacccurrent_list imicdimension_bos_org=\"1\"");
        // Account 1004 has ended its initialisation, so the import is refused after the confirm.
        run("set account 1004");
        run("item importbal");
        assertEquals(List.of("tip: 当前科目对应的往来核算维度版本已经结束初始化，请重新选择科目。"), run("confirm yes"));
    }

    @Test
    void importAllReplacesEveryAccountThatStillNeedsInitialising() {
        run("open gl_initacccurrent_list imicdimension_bos_org=\"1\"");
        run("item importbalall");
        run("confirm yes");
        // Payables' rows of both versions give way to its one balance; ended Other receivables keeps its row
        assertEquals(List.of("row 0: fid=3 faccountid=1001 fassgrpid=501 fcurrencyid=2 famountfor=10",
                "row 1: fid=7 faccountid=1004 fassgrpid=0 fcurrencyid=1 famountfor=9", "row 2: fid=1000000 faccountid=1001 fassgrpid=501 fcurrencyid=1 famountfor=300",
                "row 3: fid=1000001 faccountid=1001 fassgrpid=502 fcurrencyid=1 famountfor=120", "row 4: fid=1000002 faccountid=1003 fassgrpid=0 fcurrencyid=1 famountfor=-80"),
                run(ROWS));
        // init rows are debit-positive, as the difference form reads them: no difference on the credit or the debit account
        assertTrue(run("set account 1003").contains("gl_reci_initdiff: value diffamountfor = 0"));
        run("set account 1001");
        assertTrue(run("set assgrp 501").containsAll(List.of("gl_reci_initdiff: value diffamountfor = 0", "gl_reci_initdiff: value diffamountlocal = 0")));
        run("close");
        run("open gl_initacccurrent_list imicdimension_bos_org=\"4\"");
        // Import all needs its own permission, which org 4 lacks.
        run("item importbalall");
        assertEquals(List.of("error: 无“导入全部核算维度”的权限，请联系管理员。"), run("confirm yes"));
    }

    @Test
    void deleteAllWritesBackTheRecordsAndKeepsEndedAccounts() {
        run("open gl_initacccurrent_list imicdimension_bos_org=\"1\"");
        assertEquals(List.of("confirm[deleteall]: 已发生核销的初始化记录会自动反核销，确认全部删除？"), run("item deleteall"));
        // Five of org 1's six rows are deleted and the list reloads empty. Only fid 7 of ended
        // account 1004 remains.
        List<String> out = run("confirm yes");
        assertEquals("success: 5 of 5 done", out.get(0));
        assertEquals("list 0 rows", out.get(out.size() - 1));
        assertEquals(List.of("row 0: fid=7 faccountid=1004 fassgrpid=0 fcurrencyid=1 famountfor=9"), run(ROWS));
        // record 901 is gone with its log row; 902 has its 6 (42) back and nothing written off
        assertEquals(List.of("row 0: fid=902 famountbalfor=-6 famountbal=-42 fstatus=0", "row 0: n=0"),
                List.of(last("sql select fid, famountbalfor, famountbal, fstatus from t_gl_acccurrent"), last("sql select count(*) n from t_gl_reciprocal_log")));
        run("close");
        // Org 4 goes through with delete all and prints the plain success message rather than a
        // count.
        run("open gl_initacccurrent_list imicdimension_bos_org=\"4\"");
        run("item deleteall");
        assertEquals("success: 删除成功。", run("confirm yes").get(0));
    }
}
