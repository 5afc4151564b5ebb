package kd.fi.gl.formplugin.voucher;

/** Asks the planning (EPM) service; there is no EPM service here, so it offers nothing. */
enum EpmMserviceInvoker {
    INSTANCE;

    /** Whether the EPM balance button shows for the org: never without the EPM service. */
    boolean isShowBalance(String entityId, long orgId) {
        // Always false, whatever the entity or org.
        return false;
    }
}
