/*
 * Holds the settings of the add-a-percentage masking method: a flag choosing a fixed percentage
 * over a random one, the two bounds of the random range and the fixed value, each starting from
 * the matching MaskingDefaults value. fromMap and toMap carry these four values to and from a raw
 * map under keys equal to the field names. toMap writes them boxed as Boolean and Integer, and
 * fromMap casts them back, so a map written by toMap reads back into an object that equals
 * compares as equal.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.Map;

public class AddNumericValueInfo implements DMConfigurationInfo {

    private boolean useAddFixedPercentage = MaskingDefaults.defaultUseAddFixedPercentage;

    /**
     * The random range bounds start at 0 and 100 from MaskingDefaults.
     */
    private int addRandomPercentage1 = MaskingDefaults.defaultAddRandomPercentage1;

    private int addRandomPercentage2 = MaskingDefaults.defaultAddRandomPercentage2;

    private int addFixedPercentage = MaskingDefaults.defaultAddFixedPercentage;

    public boolean isUseAddFixedPercentage() {
        return useAddFixedPercentage;
    }

    public void setUseAddFixedPercentage(boolean useAddFixedPercentage) {
        this.useAddFixedPercentage = useAddFixedPercentage;
    }

    public int getAddRandomPercentage1() {
        return addRandomPercentage1;
    }

    public void setAddRandomPercentage1(int addRandomPercentage1) {
        this.addRandomPercentage1 = addRandomPercentage1;
    }

    public int getAddRandomPercentage2() {
        return addRandomPercentage2;
    }

    public void setAddRandomPercentage2(int addRandomPercentage2) {
        this.addRandomPercentage2 = addRandomPercentage2;
    }

    public int getAddFixedPercentage() {
        return addFixedPercentage;
    }

    public void setAddFixedPercentage(int addFixedPercentage) {
        this.addFixedPercentage = addFixedPercentage;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AddNumericValueInfo)) return false;
        AddNumericValueInfo that = (AddNumericValueInfo) o;
        // All four fields must match; the identity check above short-circuits the case where an
        // object is compared with itself.
        return useAddFixedPercentage == that.useAddFixedPercentage
            && addRandomPercentage1 == that.addRandomPercentage1
            && addRandomPercentage2 == that.addRandomPercentage2
            && addFixedPercentage == that.addFixedPercentage;
    }

    /**
     * Only keys present with non-null values overwrite fields, so a partial map updates just the
     * values it holds and leaves the rest unchanged. A value of the wrong boxed type, e.g. a Long
     * under addRandomPercentage1, throws ClassCastException at the cast.
     */
    @Override
    public void fromMap(Map map) {
        Object useAddFixedPercentage = map.get("useAddFixedPercentage");
        Object addRandomPercentage1 = map.get("addRandomPercentage1");
        Object addRandomPercentage2 = map.get("addRandomPercentage2");
        Object addFixedPercentage = map.get("addFixedPercentage");
        if (useAddFixedPercentage != null) {
            setUseAddFixedPercentage((boolean) useAddFixedPercentage);
        }
        if (addRandomPercentage1 != null) {
            setAddRandomPercentage1((int) addRandomPercentage1);
        }
        if (addRandomPercentage2 != null) {
            setAddRandomPercentage2((int) addRandomPercentage2);
        }
        if (addFixedPercentage != null) {
            setAddFixedPercentage((int) addFixedPercentage);
        }
    }

    /**
     * Replaces any existing entries under the same four keys that fromMap reads.
     */
    @Override
    public void toMap(Map map) {
        map.put("useAddFixedPercentage", isUseAddFixedPercentage());
        map.put("addRandomPercentage1", getAddRandomPercentage1());
        map.put("addRandomPercentage2", getAddRandomPercentage2());
        map.put("addFixedPercentage", getAddFixedPercentage());
    }
}
