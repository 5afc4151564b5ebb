// Stand-in for the host platform: what changed in a data object: the properties a user edited, by ordinal.
package kd.bos.dataentity.entity;

import java.util.BitSet;

public class DataEntityState {
    private final BitSet bizChanged = new BitSet();

    public void setBizChanged(int ordinal, boolean changed) {
        bizChanged.set(ordinal, changed);
    }

    /** The first row of the entry's current page: every row is on one page here. */
    public int getEntryStartRowIndex(String entryKey) {
        return 0;
    }
}
