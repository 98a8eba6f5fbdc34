package t3.ui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.utils.document.FieldType;
import t3.utils.sqlexport.model.MongoField;
import t3.utils.sqlexport.model.MongoType;

/**
 * Helpers the data masking views share: the saved form of a field and label shortening.
 */
public final class FeatureFlags {

    private FeatureFlags() {
    }

    /** The saved form of a field: its name and the names of its types. */
    public static Map writeField(MongoField field) {
        if (field == null) {
            return null;
        }
        Map map = new HashMap();
        map.put("name", field.getName());
        List<String> types = new ArrayList<>();
        for (MongoType type : field.getTypes()) {
            types.add(type.getFieldType().name());
        }
        map.put("types", types);
        return map;
    }

    /** Reads what {@link #writeField(MongoField)} wrote; null for a null map. */
    public static MongoField readField(Map map) {
        if (map == null) {
            return null;
        }
        List<MongoType> types = new ArrayList<>();
        Object saved = map.get("types");
        if (saved instanceof List) {
            for (Object name : (List) saved) {
                types.add(new MongoType(FieldType.valueOf((String) name)));
            }
        }
        return new MongoField((String) map.get("name"), types);
    }

    /** Cuts a text to at most max characters, ending it with "..." when cut. */
    public static String abbreviate(String text, int max) {
        if (text == null || text.length() <= max) {
            return text;
        }
        return text.substring(0, Math.max(0, max - 3)) + "...";
    }
}
