/*
 * Serializes entities to JSON and parses JSON back with Gson, using three instances that share one
 * exclusion strategy, date format, byte-array adapter, pretty printing and unescaped HTML, but
 * differ in which entity types collapse to their id. fromJson always uses the general instance,
 * while toJson picks an instance from the root object's class. Inside the chosen instance, every
 * nested value of a registered type is written as its id string, so related entities stay
 * references instead of expanding into nested objects.
 */
package one.widebox.dsejims.services;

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
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Map;

import one.widebox.dsejims.entities.InspectionShift;
import one.widebox.dsejims.entities.InspectionTask;
import one.widebox.dsejims.entities.Inspector;
import one.widebox.dsejims.entities.User;
import one.widebox.dsejims.entities.immutable.Organization;
import one.widebox.dsejims.entities.immutable.OrganizationLocation;
import one.widebox.dsejims.entities.immutable.OrganizationRoom;
import one.widebox.dsejims.entities.immutable.OrganizationType;
import one.widebox.dsejims.entities.immutable.TimeRule;
import one.widebox.dsejims.entities.immutable.Training;
import one.widebox.foggyland.tapestry5.services.Base64Support;
import one.widebox.foggyland.tapestry5.services.Base64SupportImpl;

import org.apache.commons.beanutils.PropertyUtils;

public class DsejGsonServiceImpl implements DsejGsonService {
    private Gson gson;
    /**
     * Organization itself is not registered here, so an Organization root is written in full by
     * reflection, with only its OrganizationType values shortened to ids.
     */
    private Gson organizationGson;
    /**
     * InspectionTask is not registered here, so the root task is written in full, while any
     * Organization, Training, Inspector, User, location, room, TimeRule or shift values inside it
     * become ids.
     */
    private Gson taskGson;
    private final Base64Support base64Support = new Base64SupportImpl();

    public DsejGsonServiceImpl() {
        // Organization and InspectionTask are registered here, so wherever either appears in the
        // graph, even as the root, only its id is written; serializeNulls makes null fields appear
        // as explicit nulls instead of being dropped.
        this.gson = new GsonBuilder().serializeNulls().
            setExclusionStrategies(new MyExclusionStrategy()).setDateFormat("yyyy-MM-dd HH:mm:ss")
            .registerTypeAdapter(Organization.class, new MyTypeAdapter<Organization>())
            .registerTypeAdapter(InspectionTask.class, new MyTypeAdapter<InspectionTask>())
            .registerTypeHierarchyAdapter(byte[].class, new ByteArrayToBase64TypeAdapter())
            .setPrettyPrinting()
            .disableHtmlEscaping()
            .create();
        this.organizationGson = new GsonBuilder().serializeNulls()
            .setExclusionStrategies(new MyExclusionStrategy()).setDateFormat("yyyy-MM-dd HH:mm:ss")
            .registerTypeAdapter(OrganizationType.class, new MyTypeAdapter<OrganizationType>())
            .registerTypeHierarchyAdapter(byte[].class, new ByteArrayToBase64TypeAdapter())
            .setPrettyPrinting()
            .disableHtmlEscaping()
            .create();
        this.taskGson = new GsonBuilder().serializeNulls()
            .setExclusionStrategies(new MyExclusionStrategy()).setDateFormat("yyyy-MM-dd HH:mm:ss")
            .registerTypeAdapter(Organization.class, new MyTypeAdapter<Organization>())
            .registerTypeAdapter(Training.class, new MyTypeAdapter<Training>())
            .registerTypeAdapter(Inspector.class, new MyTypeAdapter<Inspector>())
            .registerTypeAdapter(User.class, new MyTypeAdapter<User>())
            .registerTypeAdapter(OrganizationLocation.class, new MyTypeAdapter<OrganizationLocation>())
            .registerTypeAdapter(OrganizationRoom.class, new MyTypeAdapter<OrganizationRoom>())
            .registerTypeAdapter(TimeRule.class, new MyTypeAdapter<TimeRule>())
            .registerTypeAdapter(InspectionShift.class, new MyTypeAdapter<InspectionShift>())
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
        // The routing matters because handing an Organization or InspectionTask to the general
        // instance would emit nothing but its id string, since both types are registered there.
        if (obj instanceof Organization)
            return organizationGson.toJson(obj);
        else if (obj instanceof InspectionTask)
            return taskGson.toJson(obj);
        else
            return gson.toJson(obj);
    }

    /**
     * Converts byte arrays to and from Base64 text through base64Support; all three instances
     * register it for the byte[] hierarchy.
     */
    private class ByteArrayToBase64TypeAdapter implements JsonSerializer<byte[]>, JsonDeserializer<byte[]> {
        public byte[] deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return base64Support.decode(json.getAsString());
        }

        public JsonElement serialize(byte[] binary, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(base64Support.encode(binary));
        }
    }

    class MyTypeAdapter<T extends Serializable> extends TypeAdapter<T> {

        public T read(JsonReader jsonReader) throws IOException {
            //TODO implement it when you need
            return null;
        }

        public void write(JsonWriter jsonWriter, T t) throws IOException {
            //这里应该只返回实体的ID, 而不是id对应的实体
            if (t == null) {
                jsonWriter.nullValue();
                return;
            }
            else {
                // The id goes out as a JSON string, so an entity whose id property is 42 appears
                // as "42" rather than the number 42.
                jsonWriter.value(getProperty(t));
            }
        }

        private String getProperty(T t)  {
            try {
                // Reads the id by bean property access, so any type with a getId getter works; a
                // missing getter and a null id, whose toString throws, both land in the catch.
                return PropertyUtils.getProperty(t, "id").toString();
            }
            catch (Exception e) {
                e.printStackTrace();
                // Returning null makes jsonWriter.value write a JSON null, so a failed lookup
                // shows up as null in the output instead of aborting serialization.
                return null;
            }
        }
    }

    class MyExclusionStrategy implements ExclusionStrategy {
        private boolean isClassCollection(Class<?> clazz) {
            return Collection.class.isAssignableFrom(clazz) || Map.class.isAssignableFrom(clazz);
        }

        private boolean isByteArray(Class<?> clazz) {
            return byte[].class.isAssignableFrom(clazz);
        }

        /**
         * A field whose type is a byte array, a Collection or a Map is left out entirely, so lists
         * and maps of related entities do not appear in the JSON.
         */
        public boolean shouldSkipClass(Class<?> clazz) {
            return isByteArray(clazz) || isClassCollection(clazz);
        }

        public boolean shouldSkipField(FieldAttributes fieldAttributes) {
            // Fields annotated @Deprecated are dropped as well; every other field passes.
            if (fieldAttributes.getAnnotation(Deprecated.class) != null)
                return true;
            return false;
        }
    }
}
