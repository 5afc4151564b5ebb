/*
 * Locks the voucher header and the cells of entry rows whose entries the journal service reports
 * as checked, and refuses to delete those rows. Two entry points find the rows to lock.
 * lockOnBindData works from the view's full entry collection and shifts seq down by one.
 * lockOnEntryGridBindData works from a grid bind event and uses the row index it carries. Both act
 * only when the status is "B". Lock disables the fields and merges the indexes into a JSON set
 * kept in the view's cache manager under one key. onDeleteRow later reads that set through
 * Lock.isLocked, and nothing in this file removes indexes from it.
 */
package kd.fi.gl.formplugin.voucher.service;

import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.form.control.events.EntryGridBindDataEvent;
import kd.bos.logging.Log;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.fi.bd.logger.ExtLogFactory;
import kd.fi.gl.business.GLServiceFactory;
import kd.fi.gl.formplugin.voucher.VoucherEditView;
import kd.fi.gl.interfaces.service.voucher.journal.IVoucherJournalService;
import kd.fi.gl.util.GLApp;

public class VoucherEditJournalService {
    /**
     * Supplies the entry values, status, voucher id, form view and page cache that every method
     * here reads or writes.
     */
    private final VoucherEditView view;

    public VoucherEditJournalService(VoucherEditView view) {
        this.view = view;
    }

    protected IVoucherJournalService getJournalService() {
        return GLServiceFactory.getService(IVoucherJournalService.class);
    }

    /**
     * Skips entries whose id is 0 or less, so only saved entries are sent to the journal service;
     * for entries (id 11, seq 1), (id 0, seq 2), (id 13, seq 3) the map is {11=1, 13=3}.
     */
    protected Map<Long, Integer> getEntryId2Seq() {
        DynamicObjectCollection voucherEntries = view.getValueGetter().getVoucherEntries();
        DynamicProperty idProp = voucherEntries.getDynamicObjectType().getProperty("id");
        DynamicProperty seqProp = voucherEntries.getDynamicObjectType().getProperty("seq");
        return voucherEntries.stream()
                .filter(x -> (long) idProp.getValueFast(x) > 0)
                .collect(Collectors.toMap(x -> (long) idProp.getValueFast(x), x -> (int) seqProp.getValueFast(x)));
    }

    public void lockOnBindData() {
        // Any other status returns before the service is called, and the view is left untouched.
        if (!"B".equalsIgnoreCase(view.getValueGetter().getStatus())) {
            return;
        }
        Map<Long, Integer> id2seq = getEntryId2Seq();
        // With no saved entries there is nothing to check, so the service call is skipped.
        if (id2seq.isEmpty()) {
            return;
        }
        Set<Long> checkedVoucherEntryIds =
                getJournalService().getCheckedVoucherEntryIds(view.getValueGetter().getId(), id2seq.keySet());
        // Turns the returned ids back into zero-based row indexes: id 13 with seq 3 becomes index
        // 2; ids not in the map are dropped, and a seq of 0 or less gives a negative index that is
        // filtered out.
        Set<Integer> checkedRowIndexes = checkedVoucherEntryIds
                .stream()
                .map(id2seq::get)
                .filter(Objects::nonNull)
                .map(x -> x - 1)
                .filter(x -> x >= 0)
                .collect(Collectors.toSet());
        Lock.lock(view, checkedRowIndexes);
    }

    /**
     * Unlike getEntryId2Seq, this takes each row's position from the bind event, which is already
     * zero-based.
     */
    protected Map<Long, Integer> getEntryId2Index(EntryGridBindDataEvent e) {
        return e.getRows()
                .stream()
                .filter(x -> x.getDataEntity().getLong("id") > 0)
                .collect(Collectors.toMap(x -> x.getDataEntity().getLong("id"), RowDataEntity::getRowIndex));
    }

    public void lockOnEntryGridBindData(EntryGridBindDataEvent e) {
        if (!"B".equalsIgnoreCase(view.getValueGetter().getStatus())) {
            return;
        }
        Map<Long, Integer> id2index = getEntryId2Index(e);
        if (id2index.isEmpty()) {
            return;
        }
        Set<Long> checkedVoucherEntryIds =
                getJournalService().getCheckedVoucherEntryIds(view.getValueGetter().getId(), id2index.keySet());
        // No minus-one shift here, because the event's row index is already the grid position.
        Set<Integer> checkedRowIndexes = checkedVoucherEntryIds
                .stream()
                .map(id2index::get)
                .filter(Objects::nonNull)
                .filter(x -> x >= 0)
                .collect(Collectors.toSet());
        Lock.lock(view, checkedRowIndexes);
    }

    /**
     * A negative row lets the delete go ahead; a locked row shows the "journal already checked"
     * notification, cancels the event and returns false.
     */
    public boolean onDeleteRow(BeforeDeleteRowEventArgs e, int row) {
        if (row < 0) {
            return true;
        }
        // Reads the cached set, so rows locked during earlier bind passes also block deletion.
        if (Lock.isLocked(view, row)) {
            view.getVchFormView()
                    .showErrorNotification(ResManager.loadKDString("日记账已勾对，不允许进行当前操作。",
                            "VoucherEditJournalService_0",
                            GLApp.instance
                                    .formpluginModule()));
            e.setCancel(true);
            return false;
        }
        return true;
    }

    static class Lock {
        private static final Log LOG = ExtLogFactory.getLog(Lock.class);
        /**
         * V_FIELDS are disabled once for the whole form whenever any row is locked; E_FIELDS are
         * disabled only on the locked rows.
         */
        private static final String[] V_FIELDS = new String[]{"booktype", "bizdate", "bookeddate", "vouchertype"};
        private static final String[] E_FIELDS =
                new String[]{"account", "oriamount", "debitori", "creditori", "debitlocal", "creditlocal",
                             "currency", "localrate", "edescription", "assgrp"};

        public static void lock(VoucherEditView view, Set<Integer> checkedRowIndexes) {
            // With an empty set, nothing is disabled and the cache is not written.
            if (CollectionUtils.isNotEmpty(checkedRowIndexes)) {
                LOG.info("lock by cas, indexes:{}", checkedRowIndexes);
                view.getVchFormView().setEnable(Boolean.FALSE, V_FIELDS);
                for (Integer checkedRowIndex : checkedRowIndexes) {
                    view.getVchFormView().setEnable(Boolean.FALSE, checkedRowIndex.intValue(), E_FIELDS);
                }
                // The indexes are cached after the fields are disabled, so that isLocked can
                // answer later requests from the same page.
                Cache.cacheLockedRowIndexes(view, checkedRowIndexes);
            }
        }

        public static boolean isLocked(VoucherEditView view, Integer rowIndex) {
            return Cache.getLockedRowIndexesFromCache(view).contains(rowIndex);
        }
    }

    static class Cache {
        public static void cacheLockedRowIndexes(VoucherEditView view, Set<Integer> checkedRowIndexes) {
            Set<Integer> lockedRowIndexesFromCache = getLockedRowIndexesFromCache(view);
            // Merges with what is already cached, so indexes from earlier calls are kept and
            // duplicates collapse in the set.
            lockedRowIndexesFromCache.addAll(checkedRowIndexes);
            view.getCacheManager()
                    .set("VoucherEditJournalService_lock",
                            SerializationUtils.toJsonString(lockedRowIndexesFromCache));
        }

        @SuppressWarnings("unchecked")
        public static Set<Integer> getLockedRowIndexesFromCache(VoucherEditView view) {
            String cacheVal = view.getCacheManager().get("VoucherEditJournalService_lock");
            // A missing or empty cache value yields a new mutable set, so the first addAll in
            // cacheLockedRowIndexes has something to add to.
            if (StringUtils.isEmpty(cacheVal)) {
                return new HashSet<>(1);
            }
            return SerializationUtils.fromJsonString(cacheVal, Set.class);
        }
    }
}
