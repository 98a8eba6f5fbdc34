package t3.utils.gui.common.limits;

import java.util.Locale;

/**
 * How long collection history is kept, as set in the preferences: an amount and a unit, written
 * "30 days" or "6 months" (singular forms too).
 */
public final class RetentionPolicy {

    private final long amount;
    private final PeriodUnit unit;

    RetentionPolicy(long amount, PeriodUnit unit) {
        this.amount = amount;
        this.unit = unit;
    }

    /**
     * @throws IllegalArgumentException when the text is not a whole number followed by day(s) or
     * month(s)
     */
    public static RetentionPolicy fromSetting(String setting) {
        String[] parts = setting == null ? new String[0] : setting.trim().split("\\s+");
        if (parts.length != 2) {
            throw new IllegalArgumentException("Not a retention period: " + setting);
        }
        long amount;
        try {
            amount = Long.parseLong(parts[0]);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Not a retention period: " + setting, e);
        }
        if (amount < 0) {
            throw new IllegalArgumentException("Negative retention period: " + setting);
        }
        switch (parts[1].toLowerCase(Locale.ROOT)) {
            case "day":
            case "days":
                return new RetentionPolicy(amount, PeriodUnit.DAY);
            case "month":
            case "months":
                return new RetentionPolicy(amount, PeriodUnit.MONTH);
            default:
                throw new IllegalArgumentException("Unknown unit of retention period: " + setting);
        }
    }

    public long getAmount() {
        return amount;
    }

    public PeriodUnit getUnit() {
        return unit;
    }
}
