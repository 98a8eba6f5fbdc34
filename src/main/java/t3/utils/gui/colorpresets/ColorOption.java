package t3.utils.gui.colorpresets;

import java.util.Map;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;

/**
 * A color option is either a predefined preset, or a custom color
 */
public interface ColorOption {
    /**
     * Get the rgb value of this option
     *
     * @return RGB of this option
     */
    RGB getRGB();

    /**
     * Get the description of this option
     *
     * @return description of this option
     */
    String getDescription();

    /**
     * Get the icon for this option
     *
     * @return icon for this option
     */
    Image getIcon();

    /**
     * Check whether this option is a preset or not
     *
     * @return true if this a preset
     */
    boolean isPreset();

    /**
     * Get a serialized map representation of this option
     *
     * @return map containing an identifier for this option
     */
    Map toMap();

    /**
     * Generate a color option from a serialized map
     *
     * @param map serialized color option
     * @return corresponding color option generated from map
     */
    static ColorOption fromMap(Map map) {
        // A map with a "preset" key names a ColorPreset constant. Any other map is read as a
        // custom color.
        if (map.containsKey("preset")) {
            // String.valueOf turns a stored value into text. valueOf throws if that text matches
            // no ColorPreset constant.
            return ColorPreset.valueOf(String.valueOf(map.get("preset")));
        } else {
            return CustomColor.fromMap(map);
        }
    }
}
