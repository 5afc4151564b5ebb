package kd.fi.gl.formplugin.voucher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.fi.gl.Host;

/** The voucher edit form: its plug-in VoucherEdit and the helpers it calls. */
class VoucherEditTest extends Host {
    /**
     * These header fields are locked when the voucher is submitted and has journal-checked rows.
     */
    private static final String HEADER_LOCK = "enable booktype,bizdate,bookeddate,vouchertype = false";

    @BeforeEach
    void data() throws Exception {
        console = start("voucher-edit.sql");
    }

    private List<String> entries() {
        // Only the entry-row lines of "show", in row order.
        return run("show").stream().filter(line -> line.startsWith("entries row")).toList();
    }

    @Test
    void journalCheckedRowsOfASubmittedVoucherAreLocked() {
        // Row 1 is journal-checked: its fields are locked and it cannot be deleted, while
        // unchecked row 2 can.
        assertHas(run("open gl_voucher pkid=701"), HEADER_LOCK,
                "enable account,oriamount,debitori,creditori,debitlocal,creditlocal,currency,localrate,edescription,assgrp[1] = false");
        run("select 1");
        assertEquals(List.of("error: 日记账已勾对，不允许进行当前操作。"), run("op deleteentry"));
        run("select 2");
        assertEquals(List.of("deleted rows entries[2]"), run("op deleteentry"));
        run("close");
        // a saved voucher is not locked, though its second row is checked too
        assertFalse(run("open gl_voucher pkid=702").contains(HEADER_LOCK));
    }

    @Test
    void aNewBusinessDateRefreshesExpiryDatesAndRatesWhenConfirmed() {
        run("open gl_voucher pkid=701");
        run("select 1");
        // A new business date first asks; no expiry date or rate changes until the answer.
        assertEquals(List.of("value bizdate = 2024-03-20", "confirm[syncFieldsByNewDate]: 是否根据最新业务日期更新到期日、汇率？"), run("set bizdate 2024-03-20"));
        // Every row's expiry date follows the new date, but only row 0 gets a new rate.
        assertEquals(List.of("value expiredate[0] = 2024-03-20", "value expiredate[1] = 2024-03-20", "value expiredate[2] = 2024-03-20",
                "value localrate[0] = 7.2"), run("confirm yes"));
        // The refresh keeps the selected row 1 as the current row.
        assertEquals(1, console.current().getModel().getEntryCurrentRowIndex("entries"));
        // Declining keeps the earlier values: row 0 stays at rate 7.2 and expiry 2024-03-20.
        run("set bizdate 2024-03-05");
        run("confirm no");
        assertTrue(entries().get(0).contains("localrate=7.2 ratetype=0 expiredate=2024-03-20"), entries().toString());
        // the booked date does not decide the rate here, and there is no expiry to follow it
        assertEquals(List.of("value bookeddate = 2024-03-20"), run("set bookeddate 2024-03-20"));
    }

    @Test
    void aRowsCurrencySetsItsRateType() {
        run("open gl_voucher pkid=701");
        // bound rows get theirs without an edit: dollar and yuan rows are quoted directly
        assertTrue(entries().get(0).contains("ratetype=0") && entries().get(2).contains("ratetype=0"), entries().toString());
        // A euro row gets rate type 1, and clearing the currency clears the rate type too.
        assertEquals(List.of("value currency[2] = 3 Euro", "value ratetype[2] = 1"), run("set currency 3 2"));
        assertEquals(List.of("value currency[2] = null", "value ratetype[2] = null"), run("set currency null 2"));
    }

    @Test
    void rightTabsFollowTheSavedVoucher() {
        // Saved voucher 701 opens the right split and loads the relation form for voucher 701 and
        // org 1.
        assertHas(run("open gl_voucher pkid=701"), "collapse rightsplit = false", "visible reqtab = true", "visible relationtab = false",
                "show form gl_vchralt_form {voucherid=701, orgid=1} InContainer:relationtab");
        run("close");
        // Voucher 703 shows the relation tab instead of the requirement tab.
        assertHas(run("open gl_voucher pkid=703"), "visible reqtab = false", "visible relationtab = true");
        run("close");
        // an unsaved voucher, and a saved one (A) whose notices do not count yet
        List<String> out = run("open gl_voucher");
        assertHas(out, "collapse rightsplit = true", "visible reqtab = false", "visible relationtab = false");
        // No embedded form is loaded for an unsaved voucher.
        assertFalse(out.stream().anyMatch(line -> line.startsWith("show form")));
    }

    @Test
    void budgetFieldsAndEditingFollowStatusAndViewMode() {
        assertHas(run("open gl_voucher pkid=701"), "visible accountingtype = true", "visible generatebudget = true", "visible accountingtypesumpanel = true",
                "control entries {hasOperateIcon=true}");
        run("close");
        // In 703's status the entries cannot be edited and have no operation icons.
        assertHas(run("open gl_voucher pkid=703"), "visible generatebudget = false", "control entries {hasOperateIcon=false}", "enable entries = false");
        run("close");
        // View mode locks the entries even on 701, which is editable otherwise.
        assertHas(run("open gl_voucher pkid=701 status=VIEW"), "visible generatebudget = false", "enable entries = false");
    }

    @Test
    void anAccountChangeSetsTheRowsAssistGroup() {
        run("open gl_voucher pkid=701");
        // the yuan bank account is not allowed on a dollar row; Payables keeps the customer
        assertEquals(List.of("value account[0] = 1002 Payables", "value assgrp[0] = 1000000 {\"f0001\":7}", "flex assgrp[0] = 1000000"),
                run("set account 1002 0"));
        // Row 0 becomes dollars and row 1 yuan, so values carried between them cross currencies.
        run("set currency 2 0");
        run("set currency 1 1");
        // carried from a row in another currency, the bank account is left out: Beta's group
        assertHas(run("set account 1001 1"), "flex assgrp[1] = 602");
        // an account without dimensions saves the row's values again, without bank accounts
        assertHas(run("set account 1003 0"), "flex assgrp[0] = 1000000");
    }

    @Test
    void cashFlowItemsMoveToTheVersionOfThePeriod() {
        // Opening 701 rewrites its entries to move the cash-flow item to the period's version.
        assertHas(run("open gl_voucher pkid=701"), "update entries");
        assertTrue(entries().get(0).endsWith("maincfassgrp=32 Sales receipts"), entries().toString());
        run("close");
        // 702's items already match, so its entries are not rewritten.
        assertFalse(run("open gl_voucher pkid=702").contains("update entries"));
    }

    @Test
    void editingTheLastRowAddsARow() {
        run("open gl_voucher pkid=701");
        assertEquals(List.of("value edescription[1] = Paid"), run("set edescription Paid 1"));
        // Only an edit of the last row, row 2, appends a new row 3.
        assertEquals(List.of("value edescription[2] = Paid", "new row entries[3]"), run("set edescription Paid 2"));
    }
}
