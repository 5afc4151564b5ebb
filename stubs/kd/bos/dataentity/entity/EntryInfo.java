// Stand-in for the host platform: the current page of an entry.
package kd.bos.dataentity.entity;

public class EntryInfo {
    private final int startRowIndex;

    public EntryInfo(int startRowIndex) {
        this.startRowIndex = startRowIndex;
    }

    public int getStartRowIndex() {
        return startRowIndex;
    }
}
