package t3.utils.json;

import java.io.IOException;

import org.bson.types.ObjectId;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

/**
 * The Gson set-up shared by the team-sharing model: only fields marked with @Expose take part
 * (the model marks server-only fields with serialize = false), and ObjectIds travel as their hex
 * strings, which is how the service writes ids.
 */
public final class JsonSupport {

    private static final Gson GSON = new GsonBuilder()
            .excludeFieldsWithoutExposeAnnotation()
            .registerTypeAdapter(ObjectId.class, new ObjectIdAdapter().nullSafe())
            .create();

    private JsonSupport() {
    }

    public static Gson getGson() {
        return GSON;
    }

    /**
     * The member under key, or null when it is absent or JSON null, so callers can wrap the
     * result in Optional.ofNullable.
     */
    public static JsonElement get(JsonObject json, String key) {
        JsonElement e = json == null ? null : json.get(key);
        return e == null || e.isJsonNull() ? null : e;
    }

    /** Hex string to ObjectId and back; an object of the form {"$oid": "..."} is read too. */
    private static final class ObjectIdAdapter extends TypeAdapter<ObjectId> {
        @Override
        public void write(JsonWriter out, ObjectId value) throws IOException {
            out.value(value.toHexString());
        }

        @Override
        public ObjectId read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.BEGIN_OBJECT) {
                ObjectId id = null;
                in.beginObject();
                while (in.hasNext()) {
                    String name = in.nextName();
                    if ("$oid".equals(name)) {
                        id = new ObjectId(in.nextString());
                    } else {
                        in.skipValue();
                    }
                }
                in.endObject();
                return id;
            }
            return new ObjectId(in.nextString());
        }
    }
}
