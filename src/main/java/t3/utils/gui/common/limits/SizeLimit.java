package t3.utils.gui.common.limits;

import java.util.Locale;

/**
 * How much disk space collection history may take, as set in the preferences: a number and a
 * unit, written "500 MB" or "5 GB" (B, KB, MB, GB or TB, counted in steps of 1024).
 */
public final class SizeLimit {

    private static final String[] UNITS = { "B", "KB", "MB", "GB", "TB" };

    private final long bytes;

    SizeLimit(long bytes) {
        this.bytes = bytes;
    }

    /**
     * @throws IllegalArgumentException when the text is not a whole number followed by a unit
     */
    public static SizeLimit fromSetting(String setting) {
        String[] parts = setting == null ? new String[0] : setting.trim().split("\\s+");
        if (parts.length != 2) {
            throw new IllegalArgumentException("Not a size: " + setting);
        }
        long amount;
        try {
            amount = Long.parseLong(parts[0]);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Not a size: " + setting, e);
        }
        if (amount < 0) {
            throw new IllegalArgumentException("Negative size: " + setting);
        }
        String unit = parts[1].toUpperCase(Locale.ROOT);
        for (int power = 0; power < UNITS.length; power++) {
            if (UNITS[power].equals(unit)) {
                return new SizeLimit(Math.multiplyExact(amount, 1L << (10 * power)));
            }
        }
        throw new IllegalArgumentException("Unknown unit of size: " + setting);
    }

    public long getBytes() {
        return bytes;
    }
}
