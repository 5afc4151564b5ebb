/*
 * Drives the reciprocal initial-balance list through text commands sent to a console started from
 * reciprocal-init.sql, and asserts on the lines each command prints. Each test opens
 * gl_initacccurrent_list, sometimes passing an org as imicdimension_bos_org. It then sets header
 * fields, opens F7 pickers, selects rows or clicks toolbar items. It checks the filters, header
 * values, enabled states, rows and dialogs that result. Several tests change tables with "sql"
 * commands between opens, so the later steps of a test depend on its earlier ones.
 */
package kd.fi.gl.init;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.fi.gl.Host;

class ReciprocalInitListPluginTest extends Host {

    @BeforeEach
    void start() throws Exception {
        // A new console is started from the same data script before each test, so each test begins
        // from the state that script sets up.
        console = Host.start("reciprocal-init.sql");
    }

    /** The list's rows after a command, as "row n: id=.." lines. */
    private static List<String> rowIds(List<String> out) {
        // Keeps only the lines starting "row " and cuts each just before " account.", so "row 0:
        // id=1 account.x" becomes "row 0: id=1". A row line without " account." makes indexOf
        // return -1, and substring then throws StringIndexOutOfBoundsException.
        return out.stream().filter(line -> line.startsWith("row ")).map(line -> line.substring(0, line.indexOf(" account."))).toList();
    }

    @Test
    void openDefaultsTheFiltersAndHeaderAndListsTheAccountsRows() {
        // Passing org 1 as an open parameter sets the org filter directly, without the fallback to
        // the user's org that the next test covers.
        List<String> out = run("open gl_initacccurrent_list imicdimension_bos_org=\"1\"");
        assertHas(out, "filter org.name = 1 [1 Head office, 2 Branch, 3 Shop, 4 Closed, 5 New]", "filter booktype.name = 1 [1 Main, 2 Tax]",
                "value account = 1001 Receivables", "value endinitperiod = 202402 2024-02", "value currency = 1 Yuan");
        // the book has one account table, so its filter is hidden
        assertFalse(out.stream().anyMatch(line -> line.startsWith("filter accounttable")));
        // the rows of org 1's account 1001 in the base currency
        assertEquals(List.of("row 0: id=1", "row 1: id=2"), rowIds(out));
        // every version of Payables, then narrowed by the assist group
        assertEquals(List.of("row 0: id=4", "row 1: id=5"), rowIds(run("set account 1003")));
        // Going back to 1001 before setting the assist group narrows the first account's rows (ids
        // 1 and 2); assgrp 501 keeps only id 1.
        run("set account 1001");
        assertEquals(List.of("row 0: id=1"), rowIds(run("set assgrp 501")));
    }

    @Test
    void openFallsBackToTheUsersOrgThenTheFirstAllowedAndDisablesEditingWithoutAnAccount() {
        // the user's default org 2: its first account table (the old one) has no reciprocal account
        List<String> out = run("open gl_initacccurrent_list");
        assertHas(out, "filter org.name = 2 [1 Head office, 2 Branch, 3 Shop, 4 Closed, 5 New]",
                "filter accounttable.name = 1 [1 Old chart, 2 Standard chart]", "list 0 rows",
                "enable endinit = false", "enable new,import,importbal,delete,modify,deleteall,importbalall = false");
        // After closing, the user's default org is set to 7, which is not among the offered orgs 1
        // to 5. Opening again then lands on org 1, the first allowed org.
        run("close");
        run("sql update t_bos_user set fdefaultorgid = 7");
        assertHas(run("open gl_initacccurrent_list"), "filter org.name = 1 [1 Head office, 2 Branch, 3 Shop, 4 Closed, 5 New]");
    }

    @Test
    void oneBookTypeHidesItsFilterAndNoAllowedOrgStopsWithATip() {
        // Removing book 12 and then book type 2 leaves one book type, so no booktype filter line
        // is printed at all.
        run("sql delete from t_gl_accountbook where fid = 12");
        run("sql delete from t_bd_booktype where fid = 2");
        assertFalse(run("open gl_initacccurrent_list").stream().anyMatch(line -> line.startsWith("filter booktype")));
        run("close");
        // With every permission row deleted no org is allowed, so the open prints the tip, then
        // the list's book error, and never sets an org value.
        run("sql delete from t_perm_userperm");
        List<String> out = run("open gl_initacccurrent_list");
        // the filter set-up stops before the book is cached, so the list's load refuses
        assertHas(out, "tip: 无有权限的核算组织。", "error: 请维护账簿信息。");
        assertFalse(out.stream().anyMatch(line -> line.startsWith("value org")));
    }

    @Test
    void searchWithABookTypeTheOrgLacksTakesItsFirst() {
        run("open gl_initacccurrent_list");
        // Searching with book type 2, which org 2 has no book for, reports a filter where
        // booktype.id has been replaced by 1.
        assertHas(run("search booktype.id=2"), "filter {org.id=[2], booktype.id=[1], accounttable.id=[1]}");
    }

    @Test
    void pickersOfferWhatTheBookAndAccountAllow() {
        run("open gl_initacccurrent_list imicdimension_bos_org=\"1\"");
        // valid at the current period or with an init state; Other payables is bound by the old table, cash is not reciprocal
        assertHas(run("f7 account"), "f7 bd_accountview [accounttable = 2, id in (1001,1002,1003,1004)]");
        assertHas(run("f7 endinitperiod"), "f7 bd_period [periodtype = 1, id in (202402)]");
        // The currency id list can repeat an id (1 appears twice), yet the picker shows two
        // distinct rows.
        assertEquals(List.of("f7 bd_currency [id in (1,1,2)]", "row 0: 1 CNY Yuan", "row 1: 2 USD Dollar"), run("f7 currency"));
        run("set account 1003");
        // Payables' init state is in 202401; the current period has none for this version
        assertHas(run("f7 endinitperiod"), "f7 bd_period [periodtype = 1, id in (202401,202402)]");
        // The org and book-type pickers offer every org and book type listed in the filter items.
        assertHas(run("f7 org.name"), "f7 bos_org [id in (1,2,3,4,5)]");
        assertHas(run("f7 booktype.name"), "f7 bd_booktype [id in (1,2)]");
    }

    @Test
    void assistGroupPickerOffersTheValuesTheFormsOrgMayUse() {
        run("open gl_initacccurrent_list imicdimension_bos_org=\"1\"");
        // The assist-group picker filters bd_project by use org 0 plus the form's org. P9 Shared
        // therefore appears for both org 1 and org 2, while P7 stays with org 1 and P8 with org 2.
        assertEquals(List.of("f7 assgrp useorg 1", "f7 bd_project [useorg in (0,1)]", "row 0: 7 P7 Plant", "row 1: 9 P9 Shared"), run("f7 assgrp"));
        run("close");
        run("open gl_initacccurrent_list imicdimension_bos_org=\"2\"");
        run("set account 1001");
        assertEquals(List.of("f7 assgrp useorg 2", "f7 bd_project [useorg in (0,2)]", "row 0: 8 P8 Port", "row 1: 9 P9 Shared"), run("f7 assgrp"));
    }

    @Test
    void accountAndPeriodChangesFollowTheInitStateAndCurrencyType() {
        run("open gl_initacccurrent_list imicdimension_bos_org=\"1\"");
        // designated currencies without the base one: the first; its init state's period
        assertHas(run("set account 1005"), "value endinitperiod = 202401 2024-01", "value currency = 2 Dollar", "enable currency = true");
        // no currency: the base one, locked; its initialisation has ended, so editing is disabled
        assertHas(run("set account 1004"), "value currency = 1 Yuan", "enable currency = false",
                "enable new,import,importbal,delete,modify,deleteall,importbalall = false");
        // Clearing the account is not kept; the header goes back to 1004.
        assertHas(run("set account null"), "value account = 1004 Other receivables");
        run("set account 1003");
        // the init state of the old version covers 202401
        assertHas(run("set endinitperiod 202401"), "value account = 1002 Payables");
        assertHas(run("set endinitperiod 202402"), "value account = 1003 Payables");
        // without an init state the version valid at the period's end is taken
        run("sql delete from t_gl_reci_init_state where fid = 4");
        assertHas(run("set endinitperiod 202401"), "value account = 1002 Payables");
    }

    @Test
    void modifyNeedsOneRowAndNewPassesTheHeader() {
        run("open gl_initacccurrent_list imicdimension_bos_org=\"1\"");
        // Modify needs exactly one selected row: none or two give the same error, and row 1 alone
        // opens the edit form for pk 2 as a modal.
        assertHas(run("item modify"), "error: 请选择单条数据。");
        run("select 0,1");
        assertHas(run("item modify"), "error: 请选择单条数据。");
        run("select 1");
        assertHas(run("item modify"), "show form gl_initacccurrent pk=2 {} Modal 往来余额初始化");
        run("close");
        // New passes the header values in the form parameters. Only the start and end of the line
        // are compared, so the text from book= up to the closing brace is not pinned.
        String shown = run("item new").get(0);
        assertTrue(shown.startsWith("show form gl_initacccurrent {account=1001, accounttable=2, acctName=1122Receivables, date=2024-01-31, currency=1, assgrp=0, book="), shown);
        assertTrue(shown.endsWith("} Modal 往来余额初始化--1122Receivables"), shown);
    }

    @Test
    void exportAllExportsTheWholeListUntilAnotherAction() {
        run("open gl_initacccurrent_list imicdimension_bos_org=\"1\"");
        // Export all lists and exports all 6 rows. After the currency changes to 2, the plain
        // exportlist op lists 1 row but exports 0, so the export-all mode has ended.
        assertHas(run("item exportdataall"), "list 6 rows", "exported 6 rows");
        run("set currency 2");
        assertHas(run("op exportlist"), "list 1 rows", "exported 0 rows");
    }

    @Test
    void endInitOpensTheDialogAndTellsItsSuccess() {
        run("open gl_initacccurrent_list imicdimension_bos_org=\"1\"");
        // Endinit opens gl_reciprocal_endinit with needEndInit=true. Returning "success" from that
        // dialog and closing it makes the list print its success message. Antiendinit reuses the
        // same form with needEndInit=false.
        assertEquals("show form gl_reciprocal_endinit {needEndInit=true, accounttable=2, book=11, account=1001} Modal 往来科目初始化期间", run("item endinit").get(0));
        console.current().returnDataToParent("success");
        assertHas(run("close"), "success: 结束初始化成功。");
        assertTrue(run("item antiendinit").get(0).startsWith("show form gl_reciprocal_endinit {needEndInit=false"));
        console.current().returnDataToParent("success");
        assertHas(run("close"), "success: 反初始化成功。");
    }

    @Test
    void endInitChecksPermissionTableBookAndWhatIsLeft() {
        // Opened on the user's default org 2: endinit fails the permission check, and antiendinit
        // is refused because the book is versioned by account table.
        run("open gl_initacccurrent_list");
        assertEquals(List.of("error: 无“结束初始化”的权限，请联系管理员。"), run("item endinit"));
        assertEquals(List.of("tip: 账簿已进行科目表版本化，无法反初始化。"), run("item antiendinit"));
        run("close");
        // Org 3 has no reciprocal account left to end or reverse.
        run("open gl_initacccurrent_list imicdimension_bos_org=\"3\"");
        assertEquals(List.of("tip: 没有需要结束初始化的往来核算科目。"), run("item endinit"));
        assertEquals(List.of("tip: 没有需要反初始化的往来核算科目。"), run("item antiendinit"));
        run("close");
        // Org 4's book is disabled, so endinit stops before any other check.
        run("open gl_initacccurrent_list imicdimension_bos_org=\"4\"");
        assertEquals(List.of("tip: 账簿已禁用，无法进行此操作。"), run("item endinit"));
    }

    @Test
    void diffDisplayShowsWithAccountCurrencyAndPeriodOnly() {
        // On open, the difference panel becomes visible and loads gl_reci_initdiff with period,
        // book, currency and account. Clearing the currency hides the panel and opens no form.
        assertHas(run("open gl_initacccurrent_list imicdimension_bos_org=\"1\""), "visible diffdisplay = true",
                "show form gl_reci_initdiff {period=202402, book=11, currency=1, account=1001} InContainer:diffdisplay");
        List<String> out = run("set currency null");
        assertHas(out, "visible diffdisplay = false");
        assertFalse(out.stream().anyMatch(line -> line.startsWith("show form")));
    }
}
