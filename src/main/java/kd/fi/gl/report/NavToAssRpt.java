/*
 * Collects the org, account and assist group for the assist ledger in a builder. It hands them to
 * NavToSubLedgerRpt, which lays them over the source report's book type, periods and currency and
 * opens the ledger.
 */
package kd.fi.gl.report;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.IFormView;

/** Opens the assist-dimension ledger (gl_rpt_assistledger) of an org, account and assist group. */
public class NavToAssRpt {
    /**
     * Only the nested Builder is meant to be used.
     */
    private NavToAssRpt() {
    }

    public static class Builder {
        private final ReportQueryParam from;
        private final IFormView view;
        /**
         * Keeps insertion order. A key set twice keeps its last value, and a key never set is
         * absent from the target filter.
         */
        private final Map<String, Object> items = new LinkedHashMap<>();

        public Builder(ReportQueryParam from, IFormView view) {
            this.from = from;
            this.view = view;
        }

        public Builder accountId(Long accountId) {
            items.put("account", accountId);
            return this;
        }

        public Builder orgId(long orgId) {
            items.put("org", orgId);
            return this;
        }

        public Builder assgrpId(Long assgrpId) {
            items.put("assgrp", assgrpId);
            return this;
        }

        /**
         * build does not open anything; apply must be called on the result.
         */
        public NavToSubLedgerRpt build() {
            return new NavToSubLedgerRpt("gl_rpt_assistledger", from, view, items);
        }
    }
}
