// Stand-in for the host platform: a data object as text and back.
package kd.bos.dataentity.serialization;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;

public class DataEntitySerializer {
    public static String serializerToString(Object dataEntity, boolean includeComplex, boolean includeCollection) {
        return SerializationUtils.serializeToBase64(dataEntity);
    }

    public static Object deSerializerFromString(String text, IDataEntityType type) {
        return (DynamicObject) SerializationUtils.deSerializeFromBase64(text);
    }
}
