/*
 * Drives the voucher edit form: initialize builds the edit view and its managers, registerListener
 * hooks the entry grid, and each host event then delegates to the view, the rate manager, the
 * date-change helper or the journal service fetched from the view. registerListener and every
 * handler rely on initialize having created the view.
 */
package kd.fi.gl.formplugin.voucher;

import java.util.EventObject;
import java.util.Set;

import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.EntryGridBindDataEvent;
import kd.bos.form.control.events.EntryGridBindDataListener;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.fi.gl.formplugin.voucher.service.VoucherEditJournalService;

/**
 * The form plug-in of the voucher edit form (gl_voucher, and gl_templatevoucher): it creates the edit view with its
 * helpers and calls them from the host's events.
 */
public class VoucherEdit extends AbstractFormPlugin implements RowClickEventListener, EntryGridBindDataListener {
    /** The entry fields a user fills in row by row: editing one on the last row adds the next row. */
    private static final Set<String> ROW_INPUT_FIELDS = Set.of("account", "edescription", "debitori", "creditori", "debitlocal", "creditlocal");
    private VoucherEditView view;
    private VoucherEditRateManager rateManager;
    private VoucherEditRightTabManager rightTab;

    @Override
    public void initialize() {
        // The right-tab manager takes this view, so the view is built before it.
        view = new VoucherEditView(getView(), getModel(), getPageCache());
        rateManager = new VoucherEditRateManager();
        rightTab = new VoucherEditRightTabManager(view);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        EntryGrid grid = view.getVoucherEntryGrid();
        grid.addRowClickListener(this);
        grid.addDataBindListener(this);
    }

    private VoucherEditJournalService journal() {
        return view.getService(VoucherEditJournalService.class);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        view.setBudgetVisiable();
        view.setEpmShowBalanceBtnVisiable();
        view.setEntryAddAndDeleteIconVisible();
        rightTab.setRightSplitPanelVisiable();
        rightTab.setNoticeTabVisiable();
        rightTab.setRelationTabVisiable();
        rightTab.showRelationView();
        journal().lockOnBindData();
        // The returned handle is closed when the block ends, even if replacement throws;
        // propertyChanged returns early while view.isUpdatingVersion() holds.
        try (VoucherEditView.SafeAutoCloseable updating = view.setUpdatingVersion()) {
            if (view.doVersionReplacementForCashFlowItem()) {
                view.updateEntriesViewAndRestoreIndex();
            }
        }
    }

    /** Rows bound on a page get their rate type; on a page flip the journal locks its rows too. */
    @Override
    public void entryGridBindData(EntryGridBindDataEvent e) {
        rateManager.updateEntryRateType(view, e.getRows());
        if (view.isFlippingPage()) {
            journal().lockOnEntryGridBindData(e);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        // Changes made while triggers are off, a line is copied or a version is updated stop here,
        // before any case or the row-adding step.
        if (!view.isTriggerPropertyChanged() || view.isCopyingLine() || view.isUpdatingVersion()) {
            return;
        }
        String key = e.getProperty().getName();
        int row = e.getChangeSet()[0].getRowIndex();
        switch (key) {
            // A date change may ask the user to confirm, answered in confirmCallBack, and
            // re-derives every row's rate type.
            case "bookeddate", "bizdate" -> {
                VoucherEditDateChangedHelper.tryShowConfirm(this, e.getProperty(), view);
                rateManager.updateEntryRateType(view);
            }
            case "org", "booktype" -> {
                view.setBudgetVisiable();
                view.setEpmShowBalanceBtnVisiable();
                rateManager.updateEntryRateType(view);
            }
            case "currency" -> {
                rateManager.setRateType(row, view);
                autoSetAssistValue(row);
            }
            case "account" -> {
                view.setAccountChanged(true);
                autoSetAssistValue(row);
            }
            default -> {
            }
        }
        // This runs after the switch, so for account the assist group is set before a row is
        // added; currency is not in the set and adds no row.
        if (ROW_INPUT_FIELDS.contains(key)) {
            view.addRowIfEndOfEntry(row);
        }
    }

    /** The row's assist group, set without running this handler again. */
    private void autoSetAssistValue(int row) {
        // With triggers off, the values autoSetAssistValue writes return early at the top of
        // propertyChanged; finally restores them even if it throws, or later edits would be
        // ignored.
        view.triggerPropertyChanged(false);
        try {
            view.autoSetAssistValue(row);
        } finally {
            view.triggerPropertyChanged(true);
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent e) {
        super.confirmCallBack(e);
        // Only a Yes on the date-change box, matched by its callback id, runs the handling.
        if (VoucherEditDateChangedHelper.KEY_CALL_BACK.equals(e.getCallBackId()) && MessageBoxResult.Yes.equals(e.getResult())) {
            VoucherEditDateChangedHelper.handleConfirmCallBack(view, this);
        }
    }

    /** A row becomes the current one, once. */
    @Override
    public void entryRowClick(RowClickEvent e) {
        String row = String.valueOf(e.getRow());
        // The last clicked row is kept in the page cache: clicks on rows 2, 2, 3 select row 2 and
        // then row 3, the second click on 2 returning here.
        if (row.equals(getPageCache().get("entryRowClick"))) {
            return;
        }
        getPageCache().put("entryRowClick", row);
        view.getVoucherEntryGrid().selectRows(e.getRow());
    }

    @Override
    public void beforeDeleteRow(BeforeDeleteRowEventArgs e) {
        super.beforeDeleteRow(e);
        for (int row : e.getRowIndexs()) {
            // The loop stops at the first row for which onDeleteRow returns false, so later rows
            // are not passed to it.
            if (!journal().onDeleteRow(e, row)) {
                return;
            }
        }
    }
}
