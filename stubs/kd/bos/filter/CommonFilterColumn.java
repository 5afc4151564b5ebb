// Stand-in for the host platform: a common filter column: a field, the items it offers and its default value.
package kd.bos.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.EntityType;
import kd.bos.form.field.ComboItem;

public class CommonFilterColumn extends FilterColumn {
    private final String fieldName;
    private List<ComboItem> comboItems = new ArrayList<>();
    private String defaultValue;

    public CommonFilterColumn(EntityType entityType, String fieldName) {
        super(entityType);
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public List<ComboItem> getComboItems() {
        return comboItems;
    }

    public void setComboItems(List<ComboItem> comboItems) {
        this.comboItems = comboItems;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }
}
