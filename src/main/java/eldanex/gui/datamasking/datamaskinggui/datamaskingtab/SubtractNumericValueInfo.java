/*
 * Holds four settings for a subtract-from-numeric-value mask, starting from MaskingDefaults, and
 * converts them to and from a plain Map under keys named like the fields. toMap writes all four
 * keys and fromMap reads the same ones, so a map written by toMap restores settings that compare
 * equal.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.Map;

public class SubtractNumericValueInfo implements DMConfigurationInfo {
    private boolean useSubtractFixedPercentage = MaskingDefaults.defaultUseSubtractFixedPercentage;
    private int     subtractRandomPercentage1  = MaskingDefaults.defaultSubtractRandomPercentage1;
    private int     subtractRandomPercentage2  = MaskingDefaults.defaultSubtractRandomPercentage2;
    private int     subtractFixedPercentage    = MaskingDefaults.defaultSubtractFixedPercentage;

    public boolean isUseSubtractFixedPercentage() {
        return useSubtractFixedPercentage;
    }

    public int getSubtractRandomPercentage1() {
        return subtractRandomPercentage1;
    }

    public int getSubtractRandomPercentage2() {
        return subtractRandomPercentage2;
    }

    public int getSubtractFixedPercentage() {
        return subtractFixedPercentage;
    }

    public void setUseSubtractFixedPercentage(boolean useSubtractFixedPercentage) {
        this.useSubtractFixedPercentage = useSubtractFixedPercentage;
    }

    public void setSubtractRandomPercentage1(int subtractRandomPercentage1) {
        this.subtractRandomPercentage1 = subtractRandomPercentage1;
    }

    public void setSubtractRandomPercentage2(int subtractRandomPercentage2) {
        this.subtractRandomPercentage2 = subtractRandomPercentage2;
    }

    public void setSubtractFixedPercentage(int subtractFixedPercentage) {
        this.subtractFixedPercentage = subtractFixedPercentage;
    }

    @Override
   public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (!(other instanceof SubtractNumericValueInfo)) {
            return false;
        }

        SubtractNumericValueInfo that = (SubtractNumericValueInfo)other;

        // Equality covers all four settings, with the instanceof check as the only type test.
        return useSubtractFixedPercentage == that.useSubtractFixedPercentage &&
               subtractRandomPercentage1  == that.subtractRandomPercentage1 &&
               subtractRandomPercentage2  == that.subtractRandomPercentage2 &&
               subtractFixedPercentage    == that.subtractFixedPercentage;
    }

    /**
     * A missing key or a null value leaves the current setting unchanged; values must be a Boolean
     * or an Integer, so a Long 5 under subtractFixedPercentage, for example, throws
     * ClassCastException.
     */
    @Override
    public void fromMap(Map map) {
        Object value1 = map.get("useSubtractFixedPercentage");
        Object value2 = map.get("subtractRandomPercentage1");
        Object value3 = map.get("subtractRandomPercentage2");
        Object value4 = map.get("subtractFixedPercentage");

        if (value1 != null) {
            setUseSubtractFixedPercentage(((Boolean)value1).booleanValue());
        }

        if (value2 != null) {
            setSubtractRandomPercentage1(((Integer)value2).intValue());
        }

        if (value3 != null) {
            setSubtractRandomPercentage2(((Integer)value3).intValue());
        }

        if (value4 != null) {
            setSubtractFixedPercentage(((Integer)value4).intValue());
        }
    }

    @Override
    public void toMap(Map map) {
        // The values are autoboxed to Boolean and Integer, the exact types fromMap casts back to.
        map.put("useSubtractFixedPercentage", isUseSubtractFixedPercentage());
        map.put("subtractRandomPercentage1", getSubtractRandomPercentage1());
        map.put("subtractRandomPercentage2", getSubtractRandomPercentage2());
        map.put("subtractFixedPercentage", getSubtractFixedPercentage());
    }
}
