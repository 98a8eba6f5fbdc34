package t3.utils.gui.colorpresets;

import java.util.Map;

import app.utils.document.FieldType;

/**
 * Colorable enables an API for equivalences like {@link FieldType} and
 * {@link EditorColorable} which represent types that can be colored.
 */
public interface Colorable {
    /**
     * Get a brief description of this colorable
     *
     * @return brief description of this colorable
     */
    String getDescription();

    /**
     * Get a serialized map representation of this colorable
     *
     * @return serialized map representation of this colorable
     */
    Map toMap();


    /**
     * Load a colorable from a serialized map representation
     *
     * @param map map representation of a colorable
     * @return colorable provided by map
     */
    static Colorable fromMap(Map map) {
        // Both keys are expected. A missing "type" throws NullPointerException at the comparison
        // below.
        String type = (String) map.get("type");
        String name = (String) map.get("value");
        // "bsonFieldType" and "editorFieldType" match the tags written by the toMap of the two
        // colorable kinds.
        if (type.equals("bsonFieldType")) {
            return FieldType.valueOf(name);
        } else if (type.equals("editorFieldType")) {
            return EditorColorable.valueOf(name);
        }
        // Unknown types yield null, and ColorScheme.fromMap then stores a null key.
        return null;
    }
}
