package t3.utils.gui.common.limits;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/**
 * The history size and retention limits the purge of collection history reads from the
 * preferences.
 */
class HistoryLimitsTest {

    @Test
    void sizesAreCountedInStepsOf1024WhateverTheCaseOfTheUnit() {
        assertEquals(5L << 30, SizeLimit.fromSetting("5 GB").getBytes());
        assertEquals(500L << 20, SizeLimit.fromSetting(" 500  mb ").getBytes());
        assertEquals(12, SizeLimit.fromSetting("12 B").getBytes());
        assertEquals(2L << 40, SizeLimit.fromSetting("2 TB").getBytes());
    }

    @Test
    void aSizeWithoutNumberOrKnownUnitIsRefused() {
        for (String bad : new String[] { "5", "GB", "five GB", "5 PB", "-1 GB", "", null }) {
            assertThrows(IllegalArgumentException.class, () -> SizeLimit.fromSetting(bad), String.valueOf(bad));
        }
        assertThrows(ArithmeticException.class, () -> SizeLimit.fromSetting(Long.MAX_VALUE + " TB"));
    }

    @Test
    void retentionIsInDaysOrMonths() {
        RetentionPolicy days = RetentionPolicy.fromSetting("30 days");
        assertEquals(30, days.getAmount());
        assertEquals(PeriodUnit.DAY, days.getUnit());
        RetentionPolicy month = RetentionPolicy.fromSetting("1 Month");
        assertEquals(1, month.getAmount());
        assertEquals(PeriodUnit.MONTH, month.getUnit());
        for (String bad : new String[] { "30", "30 weeks", "a days", "-2 days", null }) {
            assertThrows(IllegalArgumentException.class, () -> RetentionPolicy.fromSetting(bad), String.valueOf(bad));
        }
    }
}
