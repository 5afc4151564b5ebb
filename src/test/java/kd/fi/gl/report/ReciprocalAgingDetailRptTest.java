/*
 * Opens the aging detail report gl_rpt_reciprocalaging with the agingrange, and optionally
 * agingdetailorg, parameters that the aging summary passes. It then fills the booked date, expiry
 * date, accounts and orgs and checks the printed rows. A query prints the assgrptxt value first
 * and "query accepted" last, with row lines between them. Tests cover range and org narrowing,
 * assist text, the order of required-field checks, voucher-derived columns, the orgs field and the
 * voucher link.
 */
package kd.fi.gl.report;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.fi.gl.Host;

/** The reciprocal aging detail report, opened with the range and org the aging summary passes. */
class ReciprocalAgingDetailRptTest extends Host {
    @BeforeEach
    void data() throws Exception {
        console = start("reciprocal-report.sql");
    }

    /**
     * The four required fields are set in the same order the query checks them, so every query
     * made through this helper passes validation.
     */
    private List<String> query(String params) {
        run("open gl_rpt_reciprocalaging " + params);
        for (String field : new String[] {"bookeddate 2024-03-31", "expiredate 2024-03-31", "account 1001,1003", "orgs 1"}) {
            run("set " + field);
        }
        return run("query");
    }

    @Test
    void theRangeAndOrgItemsNarrowTheRows() {
        // older than 30 days: only the initialisation record of 2024-01-31
        List<String> rows = query("agingrange=\"31-\"");
        // Three lines: the assgrptxt value, one row and the acceptance line.
        assertEquals(3, rows.size(), rows.toString());
        assertEquals(true, rows.get(1).startsWith("row 0: entryid=1 "), rows.toString());
        run("close");
        // With orgs set to 1 and agingdetailorg=2 passed, no row is returned.
        assertEquals(List.of("value assgrptxt = ", "query accepted"), query("agingrange=\"0-30\" agingdetailorg=2"));
    }

    @Test
    void assistTextNamesEachTypesValues() {
        run("open gl_rpt_reciprocalaging agingrange=\"0-30\"");
        // Assist row 0 gets type 1 with values 7 and 8, and row 1 gets type 2 with no values. The
        // text joins each type's name and value names as "Customer:Acme,Beta;Department:", leaving
        // an empty list after a type without values.
        for (String field : new String[] {"fieldname 1 0", "value 7,8 0", "fieldname 2 1", "bookeddate 2024-03-31", "expiredate 2024-03-31",
            "account 1001", "orgs 1"}) {
            run("set " + field);
        }
        assertEquals("value assgrptxt = Customer:Acme,Beta;Department:", run("query").get(0));
    }

    @Test
    void checksBookedDateThenExpiryDateThenAccountThenOrgs() {
        run("open gl_rpt_reciprocalaging agingrange=\"0-30\"");
        // Booked date, then expiry date, then account, then orgs: each refusal names only the
        // first empty field.
        assertEquals(List.of("tip: 请输入记账日期。", "query refused"), run("query"));
        run("set bookeddate 2024-03-31");
        assertEquals(List.of("tip: 请输入截止日期。", "query refused"), run("query"));
        run("set expiredate 2024-03-31");
        assertEquals(List.of("tip: 请输入科目", "query refused"), run("query"));
        run("set account 1001");
        assertEquals(List.of("tip: 请选择核算组织。", "query refused"), run("query"));
    }

    @Test
    void rowsTakeTheirVoucherNumberPeriodAndDateFromTheVoucher() {
        List<String> rows = query("agingrange=\"0-30\"");
        assertEquals(List.of("value assgrptxt = ",
                "row 0: entryid=4 org=1 Head office account=1001 Receivables assgrp=501 {\"f0001\":7} voucherid=703 vouchernumber=General V003 "
                        + "period=202403 2024-03 bookeddate1=2024-03-03 bizdate=2024-03-03 amountbalfor=-10 amountbal=-10",
                "row 1: entryid=5 org=1 Head office account=1003 Payables assgrp=null voucherid=704 vouchernumber=General V004 "
                        + "period=202403 2024-03 bookeddate1=2024-03-04 bizdate=2024-03-04 amountbalfor=30 amountbal=30", "query accepted"), rows);
        run("close");
        // without a voucher a row keeps its own values
        assertEquals(true, query("agingrange=\"31-\"").get(1).contains("vouchernumber=null period=202402 2024-02 bookeddate1=2024-01-31"));
    }

    @Test
    void theOrgFieldIsTheMultiSelectOrgs() {
        // With no default org set, opening fills nothing.
        assertEquals(List.of("opened gl_rpt_reciprocalaging"), run("open gl_rpt_reciprocalaging agingrange=\"0-30\""));
        run("close");
        // After the user's default org becomes 1 and VIEW on this report is granted for org 1,
        // opening fills orgs with it, and the orgs picker offers only org 1.
        run("sql update t_bos_user set fdefaultorgid = 1");
        run("sql insert into t_perm_userperm (fid, fuserid, forgid, fentity, fpermitem) values (1, 1, 1, 'gl_rpt_reciprocalaging', 'VIEW')");
        assertEquals(List.of("value orgs = [1 Head office]", "opened gl_rpt_reciprocalaging"), run("open gl_rpt_reciprocalaging agingrange=\"0-30\""));
        assertEquals("f7 bos_org [id in (1)]", run("f7 orgs").get(0));
        // the org hook reads the chosen orgs from the report filter
        run("set orgs 1,3");
        // getFilterOrg is called on a new report instance with the open form's filter and returns
        // ids 1 and 3 as Longs.
        assertEquals(List.of(1L, 3L), new ReciprocalAgingDetailRpt().getFilterOrg(console.current().getQueryParam().getFilter()));
    }

    @Test
    void voucherLinkOpensTheVoucherOnlyForAVoucherRow() {
        query("agingrange=\"0-30\"");
        // Row 0 has voucher 703, so the link opens it. The 31- range's row has no voucher and
        // nothing opens.
        assertEquals(List.of("show form gl_voucher pk=703 {} MainNewTabPage"), run("link vouchernumber 0"));
        run("close");
        query("agingrange=\"31-\"");
        assertEquals(List.of(), run("link vouchernumber 0"));
    }
}
