/*
 * Checks the write-off log report gl_rpt_reciprocal_log over reciprocal-report.sql: its filter
 * form defaults, the F7 pickers, the query rows and the voucher links. Each query row is one
 * write-off of a record. It carries the record's open amount before the write-off, the amount
 * written off and the balance after it, so a record's rows chain down toward 0. The query helper
 * fills six filter fields before querying, and the link steps act on the rows it left.
 */
package kd.fi.gl.report;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.fi.gl.Host;

/** The write-off log report's filter form, its query with running balances, and its links. */
class ReciprocalLogRptFilterPluginTest extends Host {
    @BeforeEach
    void open() throws Exception {
        console = start("reciprocal-report.sql");
        run("open gl_rpt_reciprocal_log");
    }

    private List<String> query() {
        // Org first, since setting it refills both periods; the end period is set last to override
        // that default.
        for (String field : new String[] {"org 1", "booktype 1", "accounttable 2", "periodtype 1", "currency basecurrency", "endperiod 202403"}) {
            run("set " + field);
        }
        return run("query");
    }

    @Test
    void filterFormDefaultsBothPeriodsToTheFirstEndedOne() {
        run("set booktype 1");
        // Both periods default to org 1's first ended period, 202402; org 2 has none, so both are
        // cleared.
        assertEquals(List.of("value org = 1 Head office", "value startperiod = 202402 2024-02", "value endperiod = 202402 2024-02"), run("set org 1"));
        assertEquals(List.of("value org = 2 Branch", "value startperiod = null", "value endperiod = null"), run("set org 2"));
        run("set org 1");
        run("set accounttable 2");
        // Changing the end period refills the accounts ended by then, here 1001.
        assertEquals(List.of("value endperiod = 202403 2024-03", "value account = [1001 Receivables]"), run("set endperiod 202403"));
    }

    @Test
    void pickersFollowTheEndPeriodAndTheEndedAccounts() {
        // Nothing is filled yet, so the account picker refuses for lack of an end period.
        assertEquals(List.of("tip: 结束期间不能为空。", "f7 cancelled"), run("f7 account"));
        run("set org 1");
        run("set booktype 1");
        run("set accounttable 2");
        // This picker filters on leaf accounts and masterid, without the accheck condition used by
        // the query report.
        assertEquals("f7 bd_accountview [(isleaf = true and masterid in (1001,1002))]", run("f7 account").get(0));
        run("set account 1001");
        assertEquals("f7 bd_asstacttype [id in (1)]", run("f7 fieldname").get(0));
        assertEquals("f7 bd_period [id >= 202402]", run("f7 startperiod").get(0));
        run("set org 2");
        assertEquals("f7 bd_period [id < 0]", run("f7 endperiod").get(0));
    }

    @Test
    void queryCarriesEachRecordsBalanceDownItsWriteOffs() {
        List<String> rows = query();
        // record 2: 100, less 60 then 40; its vouchers and their creators beside
        assertEquals("row 0: id=2 org=1 accountid=1001 Receivables accountnumber=1122 accountname=Receivables buyervoucherid=701 reciprocalvoucherno=V001 "
                + "reciprocalvoucheruser=1 admin reciprocalfor=100 reciprocallocal=100 writeoffvoucherid=702 writeoffvoucherno=V002 writeoffvoucheruser=2 clerk "
                + "writeofffor=60 writeofflocal=60 balfor=40 ballocal=40", rows.get(0));
        assertEquals("row 1: id=2 org=1 accountid=1001 Receivables accountnumber=1122 accountname=Receivables buyervoucherid=701 reciprocalvoucherno=V001 "
                + "reciprocalvoucheruser=1 admin reciprocalfor=40 reciprocallocal=40 writeoffvoucherid=703 writeoffvoucherno=V003 writeoffvoucheruser=2 clerk "
                + "writeofffor=40 writeofflocal=40 balfor=0 ballocal=0", rows.get(1));
        run("sql insert into t_bos_sysparam (fid, fapp, forgid, fname, fvalue) values (1, 'gl', 1, 'showfullname', 'true')");
        // With showfullname on for org 1 the account name becomes the full name.
        assertEquals(true, run("query").get(0).contains("accountname=Assets_Receivables"));
    }

    @Test
    void aNewRecordStartsItsOwnBalance() {
        List<String> rows = query();
        // a credit record moves toward 0 the other way: record 3 from -60 to 0, record 4 from -50 to -10
        assertEquals(List.of("reciprocalfor=-60 ", "balfor=0 ", "reciprocalfor=-50 ", "balfor=-10 "), List.of(
                part(rows.get(2), "reciprocalfor="), part(rows.get(2), "balfor="), part(rows.get(3), "reciprocalfor="), part(rows.get(3), "balfor=")));
    }

    /**
     * Returns the text from the field name through the next space inclusive, e.g. "balfor=0 ". The
     * field must be present and followed by a space; otherwise substring throws
     * StringIndexOutOfBoundsException.
     */
    private static String part(String row, String field) {
        int at = row.indexOf(field);
        return row.substring(at, row.indexOf(' ', at) + 1);
    }

    @Test
    void voucherNumbersOpenTheirVouchers() {
        query();
        assertEquals(List.of("show form gl_voucher pk=701 {org=1} MainNewTabPage"), run("link reciprocalvoucherno 0"));
        assertEquals(List.of("show form gl_voucher pk=702 {org=1} MainNewTabPage"), run("link writeoffvoucherno 0"));
        // Record 3 loses its voucher, so after requerying, row 2's voucher link opens nothing.
        run("sql update t_gl_acccurrent set fvoucherid = 0 where fid = 3");
        run("query");
        assertEquals(List.of(), run("link reciprocalvoucherno 2"));
    }
}
