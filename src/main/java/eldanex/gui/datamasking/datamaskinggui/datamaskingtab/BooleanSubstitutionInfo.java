/*
 * Holds the single true/false value used by boolean substitution masking, starting from
 * MaskingDefaults.defaultBooleanSubstitutionVal, and copies it to and from a raw map under the key
 * booleanSubstitutionVal.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.Map;

public class BooleanSubstitutionInfo implements DMConfigurationInfo {

    /**
     * Package-private, so code in this package can read or set it without the accessors.
     */
    boolean booleanSubstitutionVal = MaskingDefaults.defaultBooleanSubstitutionVal;

    public boolean getBooleanSubstitutionVal() {
        return booleanSubstitutionVal;
    }

    public void setBooleanSubstitutionVal(boolean booleanSubstitutionVal) {
        this.booleanSubstitutionVal = booleanSubstitutionVal;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BooleanSubstitutionInfo)) return false;
        BooleanSubstitutionInfo that = (BooleanSubstitutionInfo) o;
        return booleanSubstitutionVal == that.booleanSubstitutionVal;
    }

    /**
     * An absent or null entry keeps the current value; a non-Boolean entry throws
     * ClassCastException.
     */
    @Override
    public void fromMap(Map map) {
        Object booleanSubstitutionVal = map.get("booleanSubstitutionVal");
        if (booleanSubstitutionVal != null) {
            setBooleanSubstitutionVal((boolean) booleanSubstitutionVal);
        }
    }

    @Override
    public void toMap(Map map) {
        map.put("booleanSubstitutionVal", getBooleanSubstitutionVal());
    }
}
