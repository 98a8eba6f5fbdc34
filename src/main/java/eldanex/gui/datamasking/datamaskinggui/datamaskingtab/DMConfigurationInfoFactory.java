package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.EnumMap;
import java.util.Map;

/**
 * Builds the per-method settings of a mapping from their saved form: a map from the method's name
 * to that method's settings map.
 */
public final class DMConfigurationInfoFactory {

    private DMConfigurationInfoFactory() {
    }

    /** Every method with settings gets an entry; saved values overwrite its defaults. */
    public static Map<MaskingMethod, DMConfigurationInfo> create(Map saved) {
        Map<MaskingMethod, DMConfigurationInfo> infos = new EnumMap<>(MaskingMethod.class);
        for (MaskingMethod method : MaskingMethod.values()) {
            DMConfigurationInfo info = method.createInfo();
            if (info == null) {
                continue;
            }
            Object values = saved != null ? saved.get(method.name()) : null;
            if (values instanceof Map) {
                info.fromMap((Map) values);
            }
            infos.put(method, info);
        }
        return infos;
    }
}
