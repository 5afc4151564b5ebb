package kd.fi.gl.formplugin.voucher.list.enums;

/** What the voucher list asks its data provider for. */
public enum QueryType {
    /**
     * Only EXPORT and SELECT_ALL change paging. The rest keep the builder's start and limit.
     */
    EXPORT, SELECT_ALL, SEARCH, GET_REAL_COUNT, GET_BILL_DATA_COUNT, GET_SUMMARY_RESULTS
}
