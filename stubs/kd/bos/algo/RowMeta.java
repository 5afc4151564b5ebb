// Stand-in for the host platform: the columns of a DataSet.
package kd.bos.algo;

import java.util.List;

public class RowMeta {
    private final List<String> fieldNames;

    RowMeta(List<String> fieldNames) {
        this.fieldNames = fieldNames;
    }

    public String[] getFieldNames() {
        return fieldNames.toArray(new String[0]);
    }
}
