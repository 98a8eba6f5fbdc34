package t3.utils.gui.colorpresets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import app.utils.document.FieldType;

/**
 * Each color mode for the document editor is represented by colors for the
 * color mode enumeration type
 *
 */
public class ColorScheme {
    /**
     * Map from Colorable to ColorOption. It is held by reference, not copied, so changes by the
     * caller show through.
     */
    private final Map colors;
    private boolean colorsEnabled;

    /**
     * Create a new color mode by mapping colors to the color mode type enums
     *
     * @param colorsEnabled true if colors should be used, false if not
     * @param colors        colors associated with this mode
     */
    public ColorScheme(boolean colorsEnabled, Map colors) {
        this.colorsEnabled = colorsEnabled;
        this.colors = colors;
    }

    /**
     * Create the default field type colors
     *
     * @return default color mode
     */
    public static ColorScheme defaultFieldTypeColors() {
        Map colors = new LinkedHashMap();
        // Every selectable type starts as NONE, so types without an explicit default still appear
        // in the map.
        FieldType[] values = FieldType.getSelectableTypes();
        for (FieldType t : values) {
            colors.put(t, ColorPreset.NONE);
        }
        // The put calls below overwrite entries already present, keeping their first-insertion
        // order in the LinkedHashMap.
        colors.put(FieldType.ARRAY, ColorPreset.BROWN);
        colors.put(FieldType.BOOLEAN, ColorPreset.PINK);
        colors.put(FieldType.NUMBER_DECIMAL, ColorPreset.PURPLE);
        colors.put(FieldType.NUMBER, ColorPreset.RED);
        colors.put(FieldType.NUMBER_INT, ColorPreset.BLUE);
        colors.put(FieldType.NUMBER_LONG, ColorPreset.VIOLET);
        colors.put(FieldType.OBJECT, ColorPreset.TURQUOISE);
        colors.put(FieldType.STRING, ColorPreset.GREEN);
        return new ColorScheme(true, colors);
    }

    /**
     * Create the default editor colors
     *
     * @return default color mode
     */
    public static ColorScheme defaultEditorColors() {
        Map colors = new LinkedHashMap();

        // The insertion order here sets the row order when these colors are listed from the map.
        colors.put(EditorColorable.IDENTIFIER, ColorPreset.NONE);
        colors.put(EditorColorable.NUMBER, ColorPreset.BLUE);
        colors.put(EditorColorable.STRING, ColorPreset.GREEN);
        colors.put(EditorColorable.KEYWORD, ColorPreset.PINK);
        colors.put(EditorColorable.PUNCTUATION, ColorPreset.NONE);
        colors.put(EditorColorable.COMMENT, ColorPreset.GREY);

        return new ColorScheme(true, colors);
    }

    /**
     * Get the color for a specific type in this scheme
     *
     * @param type type to query
     * @return assignment of colorType to this type
     */
    public ColorOption getColor(Colorable type) {
        // Types missing from the map read as NONE, even when colors are disabled.
        return (ColorOption) colors.getOrDefault(type, ColorPreset.NONE);
    }

    /**
     * Get the color option for a type if enabled, else none
     *
     * @param type type to query
     * @return color if enabled, else none
     */
    public ColorOption getColorIfEnabled(Colorable type) {
        // Unlike getColor, this returns NONE for every type while colorsEnabled is false.
        return colorsEnabled ? (ColorOption) colors.getOrDefault(type, ColorPreset.NONE) : ColorPreset.NONE;
    }

    /**
     * Whether the color scheme should color the elements, or be none
     *
     * @return true if colors should be used
     */
    public boolean isColorsEnabled() {
        return colorsEnabled;
    }

    /**
     * Set whether colors should be enabled for this scheme
     *
     * @param colorsEnabled true if colors should be enabled
     */
    public void setColorsEnabled(boolean colorsEnabled) {
        this.colorsEnabled = colorsEnabled;
    }

    /**
     * Obtain a serialized map representation of this color scheme
     *
     * @return map representation of this color scheme
     */
    public Map toMap() {
        Map map = new HashMap();

        // Serialized layout: {colorsEnabled, colorDefinitions: [{colorable, colorOption}]}.
        // fromMap reads the same keys.
        map.put("colorsEnabled", colorsEnabled);

        List definitions = new ArrayList();
        // Order follows the colors map. For the LinkedHashMap defaults, that is insertion order.
        for (Map.Entry<Colorable, ColorOption> aoe : (Set<Map.Entry<Colorable, ColorOption>>) colors.entrySet()) {
            Map definitionMap = new HashMap();
            definitionMap.put("colorable", aoe.getKey().toMap());
            definitionMap.put("colorOption", aoe.getValue().toMap());
            definitions.add(definitionMap);
        }
        map.put("colorDefinitions", definitions);

        return map;
    }

    /**
     * Load a color scheme from a serialized map representation
     *
     * @param map map representation of a color scheme
     * @return loaded color scheme
     */
    public static ColorScheme fromMap(Map map) {
        Map colors = new LinkedHashMap();

        // A missing "colorDefinitions" list throws NullPointerException in the loop.
        List definitions = (List) map.get("colorDefinitions");
        for (Map s : (List<Map>) definitions) {
            // Entries are rebuilt in list order. A repeated colorable keeps only its last color.
            colors.put(Colorable.fromMap((Map) s.get("colorable")), ColorOption.fromMap((Map) s.get("colorOption")));
        }
        // The cast unboxes, so a missing "colorsEnabled" throws NullPointerException.
        boolean colorsEnabled = (Boolean) map.get("colorsEnabled");
        return new ColorScheme(colorsEnabled, colors);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ColorScheme that = (ColorScheme) o;
        // Both the enabled flag and every mapping must match for two schemes to be equal.
        return colorsEnabled == that.colorsEnabled &&
                colors.equals(that.colors);
    }

    @Override
    public int hashCode() {
        return Objects.hash(colorsEnabled, colors);
    }
}
