// Stand-in for the host platform: a column of a list.
package kd.bos.entity.datamodel;

public class ListField {
    private final String fieldName;

    public ListField(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }
}
