// Stand-in for the host platform: a serializable object as Base64 text and back.
package kd.bos.dataentity.serialization;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Base64;

public class SerializationUtils {
    public static String toJsonString(Object obj) {
        return com.alibaba.fastjson.JSON.toJSONString(obj);
    }

    public static <T> java.util.List<T> fromJsonStringToList(String text, Class<T> type) {
        return com.alibaba.fastjson.JSON.parseArray(text, type);
    }

    public static <T> T fromJsonString(String text, Class<T> type) {
        return com.alibaba.fastjson.JSON.parseObject(text, type);
    }

    public static String serializeToBase64(Object obj) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(obj);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    public static Object deSerializeFromBase64(String text) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(text)))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
