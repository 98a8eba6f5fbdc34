package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.Map;

/**
 * The settings of one masking method, saved into and read back from the unit's map.
 */
public interface DMConfigurationInfo {

    /** Reads the keys present in the map; missing keys keep their current values. */
    void fromMap(Map map);

    /** Writes this method's settings into the given map. */
    void toMap(Map map);
}
