package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

import org.eclipse.swt.graphics.Image;

import app.utils.docsview.FieldTypeIcons;
import app.utils.document.FieldType;
import t3.utils.sqlexport.model.MongoType;

/**
 * How the values of one type of a field are masked: the type, the chosen method and the settings
 * of every method (kept for all of them, so switching methods back and forth keeps what was set).
 */
public class MappingAction {

    private final MongoType mongoType;

    private MaskingMethod maskingMethod;

    /** Whether the type was found in the sampled documents (false: added by hand). */
    private final boolean detected;

    private Map<MaskingMethod, DMConfigurationInfo> infos = DMConfigurationInfoFactory.create(null);

    private boolean warnWhenUnmasked;

    private MappingAction(MongoType mongoType, MaskingMethod maskingMethod, boolean detected) {
        this.mongoType = Objects.requireNonNull(mongoType);
        this.maskingMethod = maskingMethod != null ? maskingMethod : MaskingMethod.NOT_MASKED;
        this.detected = detected;
    }

    public static MappingAction create(MongoType mongoType, MaskingMethod maskingMethod, boolean detected) {
        return new MappingAction(mongoType, maskingMethod, detected);
    }

    public MongoType getMongoType() {
        return mongoType;
    }

    public MaskingMethod getMaskingMethod() {
        return maskingMethod;
    }

    public void setMaskingMethod(MaskingMethod maskingMethod) {
        this.maskingMethod = maskingMethod;
    }

    public boolean isDetected() {
        return detected;
    }

    /** The settings of each method, by method; editors change them in place. */
    public Map<MaskingMethod, DMConfigurationInfo> getInfos() {
        return infos;
    }

    /** Same as {@link #getInfos()}. */
    public Map<MaskingMethod, DMConfigurationInfo> getMethodSettings() {
        return infos;
    }

    public void setTransformationInfo(Map<MaskingMethod, DMConfigurationInfo> infos) {
        this.infos = infos;
    }

    public boolean isWarnWhenUnmasked() {
        return warnWhenUnmasked;
    }

    public void setWarnWhenUnmasked(boolean warnWhenUnmasked) {
        this.warnWhenUnmasked = warnWhenUnmasked;
    }

    /** The type alone, without the masking configured for it. */
    public MongoType toPlainType() {
        return mongoType;
    }

    public Image getTypeIcon() {
        return FieldTypeIcons.iconFor(mongoType.getFieldType());
    }

    /** The masked form of a value of this mapping's type. */
    public Object mask(Object value, Random random) {
        return maskingMethod.mask(value, infos.get(maskingMethod), random);
    }

    public Map toMap() {
        Map map = new HashMap();
        map.put("type", mongoType.getFieldType().name());
        map.put("maskingMethod", maskingMethod.name());
        map.put("detected", detected);
        map.put("warnWhenUnmasked", warnWhenUnmasked);
        Map saved = new HashMap();
        infos.forEach((method, info) -> {
            Map values = new HashMap();
            info.toMap(values);
            saved.put(method.name(), values);
        });
        map.put("transformationInfo", saved);
        return map;
    }

    /** Reads what {@link #toMap()} wrote. */
    public static MappingAction deserialize(Map map) {
        MappingAction action = new MappingAction(new MongoType(FieldType.valueOf((String) map.get("type"))),
                MaskingMethod.fromString((String) map.get("maskingMethod")), Boolean.TRUE.equals(map.get("detected")));
        action.setWarnWhenUnmasked(Boolean.TRUE.equals(map.get("warnWhenUnmasked")));
        action.setTransformationInfo(DMConfigurationInfoFactory.create((Map) map.get("transformationInfo")));
        return action;
    }

    /** Mappings are equal when they map the same type the same way, so a field holds one per type. */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MappingAction)) {
            return false;
        }
        MappingAction that = (MappingAction) o;
        return mongoType.equals(that.mongoType) && maskingMethod == that.maskingMethod;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mongoType, maskingMethod);
    }
}
