/*
 * Serializes objects to JSON and parses them back through one Gson instance that the constructor
 * configures. Byte arrays travel as Base64 strings through the inner adapter. The exclusion
 * strategy drops members typed as collections or maps and fields marked @Deprecated. Null fields
 * are written out rather than omitted.
 */
package one.widebox.foggyland.tapestry5.services;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Map;

public class StandardGsonSupportImpl implements StandardGsonSupport {
    private final Gson gson;
    private final Base64Support base64Support = new Base64SupportImpl();

    /**
     * Non-static so it can reach the enclosing base64Support. For example, the bytes 1, 2, 3
     * serialize as the string "AQID" and parse back to the same array.
     */
    private class ByteArrayToBase64TypeAdapter implements JsonSerializer<byte[]>, JsonDeserializer<byte[]> {
        @Override
        public byte[] deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return base64Support.decode(json.getAsString());
        }

        @Override
        public JsonElement serialize(byte[] binary, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(base64Support.encode(binary));
        }
    }

    public StandardGsonSupportImpl() {
        // Dates use the pattern yyyy-MM-dd HH:mm:ss in both directions. Output is indented, and
        // characters such as < and & are written literally instead of as unicode escapes.
        gson = new GsonBuilder()
                .serializeNulls()
                .setExclusionStrategies(new MyExclusionStrategy())
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .registerTypeHierarchyAdapter(byte[].class, new ByteArrayToBase64TypeAdapter())
                .setPrettyPrinting()
                .disableHtmlEscaping()
                .create();
    }

    @Override
    public <T> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }

    @Override
    public String toJson(Object obj) {
        return gson.toJson(obj);
    }

    class MyExclusionStrategy implements ExclusionStrategy {

        private boolean isClassCollection(Class<?> c) {
            if (Collection.class.isAssignableFrom(c) || Map.class.isAssignableFrom(c))
                return true;
            return false;
        }

        /**
         * Any field declared as a Collection or Map, including subtypes such as List or HashMap,
         * is left out of the JSON and not filled when parsing.
         */
        public boolean shouldSkipClass(Class<?> c) {
            return isClassCollection(c);
        }

        public boolean shouldSkipField(FieldAttributes fa) {
            if (fa.getAnnotation(Deprecated.class) != null) return true;
            return false;
        }
    }

}
