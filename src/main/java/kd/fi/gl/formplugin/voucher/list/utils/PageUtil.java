package kd.fi.gl.formplugin.voucher.list.utils;

/** Paging of the voucher list. */
public final class PageUtil {
    private PageUtil() {
    }

    /** The page (from 1) that starts at the row, with limit rows a page; 1 when there is no paging. */
    public static int getPageNumber(int start, int limit) {
        // Integer division: start 40 or 45 with limit 20 both give page 3.
        return limit <= 0 ? 1 : start / limit + 1;
    }
}
