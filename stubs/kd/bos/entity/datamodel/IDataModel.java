// Stand-in for the host platform: the data of an open form, its fields by key.
package kd.bos.entity.datamodel;

public interface IDataModel {
    Object getValue(String key);

    void setValue(String key, Object value);

    /** Between beginInit and endInit a change fires no propertyChanged. */
    void beginInit();

    void endInit();
}
