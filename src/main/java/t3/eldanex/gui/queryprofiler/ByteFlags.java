/*
 * Holds four public byte constants and a predicate for each that compares the whole byte to its
 * constant with ==, so 0x06 matches only isBitSix, not isBitTwo or isBitFour.
 */
package t3.eldanex.gui.queryprofiler;

public final class ByteFlags {

    public static byte BIT_ONE = 0x01;
    public static byte BIT_TWO = 0x02;
    public static byte BIT_FOUR = 0x04;
    public static byte BIT_SIX = 0x06;

    public static boolean isBitOne(byte bt) {
        return BIT_ONE == bt;
    }

    public static boolean isBitTwo(byte bt) {
        return BIT_TWO == bt;
    }

    public static boolean isBitFour(byte bt) {
        return BIT_FOUR == bt;
    }

    public static boolean isBitSix(byte bt) {
        return BIT_SIX == bt;
    }
}
