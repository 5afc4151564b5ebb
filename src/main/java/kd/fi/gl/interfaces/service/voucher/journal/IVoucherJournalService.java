package kd.fi.gl.interfaces.service.voucher.journal;

import java.util.Set;

/** The cashier journals of vouchers. */
public interface IVoucherJournalService {
    /** Those of the voucher's entries whose cashier-journal record is checked. */
    Set<Long> getCheckedVoucherEntryIds(Long voucherId, Set<Long> entryIds);
}
