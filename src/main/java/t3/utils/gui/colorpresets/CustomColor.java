/*
 * Represents a color option that holds any RGB value. toMap stores it as an "rgb" sub-map of red,
 * green and blue, and fromMap reads it back. It never reports being a preset, always describes
 * itself as "Custom" and shows the color picker icon. Two instances are equal when their RGB
 * values are equal, so schemes that contain custom colors compare by color.
 */
package t3.utils.gui.colorpresets;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;

import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry2;

/**
 * A Custom color represents any color not defined by {@link ColorPreset}.
 */
public class CustomColor implements ColorOption {
    /**
     * The picker icon is fetched from the registry on each getIcon call.
     */
    private static final Supplier iconSupplier =
            () -> IconRegistry2.getIcon(IconKey.ColorPicker);
    private RGB rgb;

    /**
     * Create a new color
     *
     * @param rgb RGB with the color
     */
    public CustomColor(RGB rgb) {
        this.rgb = rgb;
    }

    @Override
    public RGB getRGB() {
        return rgb;
    }

    @Override
    public String getDescription() {
        return "Custom";
    }

    @Override
    public Image getIcon() {
        return (Image) iconSupplier.get();
    }

    @Override
    public boolean isPreset() {
        return false;
    }

    @Override
    public Map toMap() {
        Map map = new HashMap();

        Map rgbMap = new HashMap();
        // A null RGB still writes an "rgb" key, which then holds an empty map.
        if (null != rgb) {
            rgbMap.put("red", rgb.red);
            rgbMap.put("green", rgb.green);
            rgbMap.put("blue", rgb.blue);
        }
        map.put("rgb", rgbMap);

        return map;
    }

    /**
     * Create a custom color from a map serialization
     *
     * @param map serialization of custom color
     * @return custom color from the given map
     */
    public static CustomColor fromMap(Map map) {
        Object rgbToSet = map.get("rgb");
        // Accepts an RGB object stored directly under "rgb" as well as the nested map written by
        // toMap.
        if (rgbToSet instanceof RGB) {
            RGB rgb = (RGB) rgbToSet;
            return new CustomColor(rgb);
        }

        Map rgbMap = (Map) map.get("rgb");
        // Values are read as Number, so any numeric type works; for example 255L or 255.0 both
        // become 255.
        int red = ((Number) rgbMap.get("red")).intValue();
        int green = ((Number) rgbMap.get("green")).intValue();
        int blue = ((Number) rgbMap.get("blue")).intValue();
        RGB rgb = new RGB(red, green, blue);
        return new CustomColor(rgb);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        CustomColor that = (CustomColor) o;
        // Objects.equals treats two null RGB values as equal.
        return Objects.equals(rgb, that.rgb);
    }

    @Override
    public int hashCode() {
        return Objects.hash(rgb);
    }
}
