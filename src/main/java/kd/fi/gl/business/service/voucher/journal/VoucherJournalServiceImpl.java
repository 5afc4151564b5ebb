/*
 * Finds which of a voucher's entry rows the cashier journal marks as checked, with one query on
 * cas_journal, returning their entry ids as a set.
 */
package kd.fi.gl.business.service.voucher.journal;

import java.util.HashSet;
import java.util.Set;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.gl.interfaces.service.voucher.journal.IVoucherJournalService;

/** Reads the cashier journal (cas_journal: voucher, voucherentry, ischeck). */
public class VoucherJournalServiceImpl implements IVoucherJournalService {
    @Override
    public Set<Long> getCheckedVoucherEntryIds(Long voucherId, Set<Long> entryIds) {
        Set<Long> checked = new HashSet<>();
        // All three filters must hold; several journal rows for one entry collapse into a single
        // id in the set.
        QueryServiceHelper.query("cas_journal", "voucherentry", new QFilter[] {new QFilter("voucher", "=", voucherId),
            new QFilter("voucherentry", "in", entryIds), new QFilter("ischeck", "=", true)}).forEach(row -> checked.add(row.getLong("voucherentry")));
        return checked;
    }
}
