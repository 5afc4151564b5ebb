// Stand-in for the host platform: the data of an open form, its fields by key.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;

public interface IDataModel {
    Object getValue(String key);

    void setValue(String key, Object value);

    /** The form's data as one object. */
    DynamicObject getDataEntity();

    DynamicObject getDataEntity(boolean includeEntries);

    int getEntryRowCount(String entryKey);

    int getEntryPageSize();

    Object getContextVariable(String key);

    kd.bos.dataentity.entity.EntryInfo getEntryPageInfo(String entryKey);

    void createNewEntryRow(String entryKey);

    void setEntryCurrentRowIndex(String entryKey, int row);

    IDataEntityType getDataEntityType();

    void setValue(String key, Object value, int rowIndex);

    DynamicObjectCollection getEntryEntity(String entryKey);

    /** The row the user is on in an entry or grid. */
    int getEntryCurrentRowIndex(String entryKey);

    DynamicObject getEntryRowEntity(String entryKey, int rowIndex);

    void deleteEntryData(String entryKey);

    void batchCreateNewEntryRow(String entryKey, int count);

    /** Between beginInit and endInit a change fires no propertyChanged. */
    void beginInit();

    void endInit();
}
