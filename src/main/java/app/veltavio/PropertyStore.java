package app.veltavio;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bson.Document;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

/**
 * Converts JSON column values (and JSON text) to embedded documents and arrays, for the ARRAY,
 * OBJECT, DOCUMENT and ARRAY_DOCUMENT field types.
 */
class PropertyStore extends ValueConverter {

    @Override
    public Object fromJson(JsonElement json) {
        return toBson(json);
    }

    @Override
    public Object fromString(String s) {
        try {
            JsonElement json = JsonParser.parseString(s);
            // Only text that holds a JSON object or array is a container; "12" or "abc" is not.
            if (json.isJsonObject() || json.isJsonArray()) {
                return toBson(json);
            }
        } catch (RuntimeException e) {
            // not JSON: rejected below
        }
        return super.fromString(s);
    }

    /**
     * The BSON form of a JSON value: objects become Documents (key order kept), arrays Lists,
     * whole numbers Integer or Long as they fit, other numbers Double, JSON null null.
     */
    static Object toBson(JsonElement json) {
        if (json == null || json.isJsonNull()) {
            return null;
        }
        if (json.isJsonObject()) {
            Document document = new Document();
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
                document.append(entry.getKey(), toBson(entry.getValue()));
            }
            return document;
        }
        if (json.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement element : json.getAsJsonArray()) {
                list.add(toBson(element));
            }
            return list;
        }
        JsonPrimitive primitive = json.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isNumber()) {
            BigDecimal number = primitive.getAsBigDecimal();
            if (number.scale() <= 0 || number.stripTrailingZeros().scale() <= 0) {
                try {
                    long value = number.longValueExact();
                    return value == (int) value ? (Object) (int) value : (Object) value;
                } catch (ArithmeticException e) {
                    // beyond the long range: kept as a double below
                }
            }
            return number.doubleValue();
        }
        return primitive.getAsString();
    }
}
