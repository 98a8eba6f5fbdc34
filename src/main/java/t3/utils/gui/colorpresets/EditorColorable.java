package t3.utils.gui.colorpresets;

import java.util.HashMap;
import java.util.Map;

/**
 * This enumeration stores the data that can be colored in the editor
 *
 */
public enum EditorColorable implements Colorable {
    /**
     * Number
     */
    NUMBER("Number"),

    /**
     * String
     */
    STRING("String"),

    /**
     * Punctuation
     */
    PUNCTUATION("Punctuation"),

    /**
     * Keyword
     */
    KEYWORD("Keyword"),

    /**
     * Comment
     */
    COMMENT("Comment"),

    /**
     * Identifier
     */
    IDENTIFIER("Identifier");

    /**
     * Text shown in the "Data Type" column.
     */
    private final String description;

    /**
     * Create a new coloring option for the editor
     *
     * @param description name of this editor colorable
     */
    EditorColorable(String description) {
        this.description = description;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public Map toMap() {
        Map map = new HashMap();
        // The "editorFieldType" tag makes Colorable.fromMap resolve the value back through
        // EditorColorable.valueOf.
        map.put("type", "editorFieldType");
        // The constant name is stored, not the description, so renaming a constant breaks saved
        // maps.
        map.put("value", name());
        return map;
    }
}
