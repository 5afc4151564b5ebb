/*
 * Exercises the reciprocal write-off query report gl_rpt_reciprocalacct over
 * reciprocal-report.sql. It covers the filter form's period defaults and account reset, the F7
 * pickers' conditions, the query rows with their write-off status and counterpart voucher numbers,
 * and the links from cells and the navlog item. The query helper fills a fixed filter, and the
 * link and navlog steps act on the rows that query left in the report. Some tests add a system
 * parameter or a log row by SQL and rerun the query to see the changed rows.
 */
package kd.fi.gl.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.fi.gl.Host;

/** The reciprocal write-off query report: its filter form, query, row details and links. */
class ReciprocalAcctFormRptTest extends Host {
    @BeforeEach
    void open() throws Exception {
        console = start("reciprocal-report.sql");
        run("open gl_rpt_reciprocalacct");
    }

    private List<String> query() {
        // Org is set before the periods because changing org refills the start and end periods,
        // and a start period set earlier would be overwritten.
        for (String field : new String[] {"org 1", "booktype 1", "accounttable 2", "currency basecurrency", "startperiod 202402"}) {
            run("set " + field);
        }
        return run("query");
    }

    @Test
    void filterFormDefaultsPeriodsAndResetsAccounts() {
        run("close");
        // Opening shows the gl_voucher filter grid with its 19 fields and lists the currency items
        // with basecurrency first.
        assertHas(run("open gl_rpt_reciprocalacct"), "filter grid gl_voucher 19 fields [billno, edescription, vouchertype.number, bizdate, bookeddate, "
                + "description, billstatus, ispost, creator.number, auditor.number, cashier.number, poster.number, debitori, creditori, debitlocal, "
                + "creditlocal, debitrpt, creditrpt, businessnum]", "items currency [basecurrency 综合本位币, 1 Yuan, 2 Dollar]");
        run("set booktype 1");
        // the book's current period; a book before the first ended period starts there; none ended: cleared
        assertHas(run("set org 1"), "value startperiod = 202403 2024-03", "value endperiod = 202403 2024-03");
        assertHas(run("set org 3"), "value startperiod = 202402 2024-02", "value endperiod = 202402 2024-02");
        assertHas(run("set org 2"), "value startperiod = null", "value endperiod = null");
        // Clearing the org prints only the org value; the periods are not touched.
        assertEquals(List.of("value org = null"), run("set org null"));
        run("set org 1");
        run("set accounttable 2");
        // Changing the end period refills the account list with the accounts ended by then, here
        // only 1001.
        assertHas(run("set endperiod 202402"), "value account = [1001 Receivables]");
    }

    @Test
    void pickersNeedAnEndPeriodAndFollowTheEndedAccounts() {
        run("set org 1");
        run("set booktype 1");
        run("set accounttable 2");
        // The account picker is limited to masterids 1001 and 1002 and to leaf accounts with
        // accheck set.
        assertEquals("f7 bd_accountview [masterid in (1001,1002), (isleaf = true and accheck = true)]", run("f7 account").get(0));
        // The fieldname picker has no condition until an account is chosen; then it is limited to
        // 1001's assist type, id 1.
        assertEquals("f7 bd_asstacttype []", run("f7 fieldname").get(0));
        run("set account 1001");
        assertEquals("f7 bd_asstacttype [id in (1)]", run("f7 fieldname").get(0));
        // The start-period picker begins at 202402, org 1's first ended period.
        assertEquals("f7 bd_period [id >= 202402]", run("f7 startperiod").get(0));
        run("set endperiod null");
        // Without an end period the account picker shows a tip and is cancelled.
        assertEquals(List.of("tip: 结束期间不能为空。", "f7 cancelled"), run("f7 account"));
        run("set org 2");
        // Org 2 has no ended period, so the end-period picker gets "id < 0", which no period id
        // meets.
        assertEquals("f7 bd_period [id < 0]", run("f7 endperiod").get(0));
    }

    @Test
    void queryShowsEachRecordWithItsAccountVoucherStatusAndCounterparts() {
        assertEquals(List.of(
                "row 0: entryid=1 voucherid=0 voucherentry=0 accountno=1001 1122 accountname=Receivables assgrp=501 {\"f0001\":7} vouchertype=null voucherno=null "
                        + "status=未核销 writeoffvoucherno=null amountfor=20 amountbalfor=20 amount=20 amountbal=20 flexorgid=1",
                "row 1: entryid=2 voucherid=701 voucherentry=7011 accountno=1001 1122 accountname=Receivables assgrp=501 {\"f0001\":7} vouchertype=General "
                        + "voucherno=V001 status=已核销 writeoffvoucherno=V002,V003 amountfor=100 amountbalfor=0 amount=100 amountbal=0 flexorgid=1",
                "row 2: entryid=3 voucherid=702 voucherentry=7021 accountno=1001 1122 accountname=Receivables assgrp=501 {\"f0001\":7} vouchertype=General "
                        + "voucherno=V002 status=已核销 writeoffvoucherno=V001 amountfor=-60 amountbalfor=0 amount=-60 amountbal=0 flexorgid=1",
                "row 3: entryid=4 voucherid=703 voucherentry=7031 accountno=1001 1122 accountname=Receivables assgrp=501 {\"f0001\":7} vouchertype=General "
                        + "voucherno=V003 status=未完全核销 writeoffvoucherno=V001 amountfor=-50 amountbalfor=-10 amount=-50 amountbal=-10 flexorgid=1",
                "row 4: entryid=5 voucherid=704 voucherentry=7041 accountno=1003 2202 accountname=Payables assgrp=null vouchertype=General "
                        + "voucherno=V004 status=未核销 writeoffvoucherno=null amountfor=30 amountbalfor=30 amount=30 amountbal=30 flexorgid=1",
                "query accepted"), query());
        // The showfullname parameter for org 1 switches account names to full names such as
        // Assets_Receivables.
        run("sql insert into t_bos_sysparam (fid, fapp, forgid, fname, fvalue) values (1, 'gl', 1, 'showfullname', 'true')");
        // record 2 is also written off against record 1, which has no voucher and so adds no number
        run("sql insert into t_gl_reciprocal_log (fid, forgid, fbooktypeid, fbuyerentryid, fwriteoffentryid) values (3, 1, 1, 2, 1)");
        List<String> rows = run("query");
        // Row 0 now shows V001 from the new log row. Row 1 is unchanged because record 1 has no
        // voucher to add a number.
        assertTrue(rows.get(0).contains("accountname=Assets_Receivables") && rows.get(4).contains("accountname=Debts_Payables"), rows.toString());
        assertTrue(rows.get(0).contains("writeoffvoucherno=V001 ") && rows.get(1).contains("writeoffvoucherno=V002,V003 "), rows.toString());
    }

    @Test
    void linksOpenVouchersLedgersAndCounterparts() {
        query();
        // The voucherno link opens row 1's voucher 701 with its org. Row 0 has voucherid 0, so
        // nothing opens.
        assertEquals(List.of("show form gl_voucher pk=701 {org=1} MainNewTabPage"), run("link voucherno 1"));
        assertEquals(List.of(), run("link voucherno 0"));
        // The account link opens the subledger with the report's book type, periods, currency, org
        // and the row's account. The assgrp link opens the assist ledger with the same filter plus
        // assgrp 501.
        assertEquals(List.of("show form gl_rpt_subledger {} MainNewTabPage filter {booktype=1 Main, startperiod=202402 2024-02, "
                + "endperiod=202403 2024-03, currency=basecurrency, org=1, account=1001}"), run("link accountno 1"));
        assertEquals(List.of("show form gl_rpt_assistledger {} MainNewTabPage filter {booktype=1 Main, startperiod=202402 2024-02, "
                + "endperiod=202403 2024-03, currency=basecurrency, account=1001, org=1, assgrp=501}"), run("link assgrp 1"));
        // A cell with two write-off numbers opens a voucher list of both pks, and a cell with one
        // opens that voucher's form. Row 4's null cell opens nothing.
        assertEquals(List.of("show list gl_voucher pks [702, 703] without filters {} MainNewTabPage"), run("link writeoffvoucherno 1"));
        assertEquals(List.of("show form gl_voucher pk=701 {org=1} MainNewTabPage"), run("link writeoffvoucherno 2"));
        assertEquals(List.of(), run("link writeoffvoucherno 4"));
    }

    @Test
    void navLogOpensTheLogOfTheSelectedRecord() {
        query();
        // Navlog needs a selected row.
        assertEquals(List.of("tip: 请选择一行联查核销日志。"), run("item navlog"));
        run("select 1");
        // Selected row 1 is record 2. The log report opens filtered to that record, with the
        // report's filter and flex conditions built from the row's assist values.
        assertEquals("show form gl_rpt_reciprocal_log {acccurrent=2} MainNewTabPage filter {org=1 Head office, booktype=1 Main, "
                + "currency=basecurrency, accounttable=2, startperiod=202402 2024-02, account=1001, endperiod=202403 2024-03} flex [f0001 in [7], f0013 in [urgent]]",
                run("item navlog").get(0));
        // the log report opened on top shows that record's write-offs only, narrowed by the base-data and the text dimension
        run("set periodtype 1");
        // Three lines come back: two rows for record 2, with the balance going from 40 to 0, and
        // one more line.
        List<String> log = run("query");
        assertEquals(3, log.size(), log.toString());
        assertTrue(log.get(0).startsWith("row 0: id=2 ") && log.get(0).endsWith("balfor=40 ballocal=40")
                && log.get(1).startsWith("row 1: id=2 ") && log.get(1).endsWith("balfor=0 ballocal=0"), log.toString());
        run("close");
        // After record 2 is deleted the selected row no longer matches a record, so navlog asks
        // for a detail row.
        run("sql delete from t_gl_acccurrent where fid = 2");
        assertEquals(List.of("tip: 请选择明细行联查核销日志。"), run("item navlog"));
    }
}
