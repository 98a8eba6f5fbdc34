/*
 * Keeps the mutable static values that the masking info objects and editors start from: numeric
 * ranges, text affixes, percentage settings, the boolean substitution value, visible character
 * counts and a date window. Static fields initialise in declaration order, so startDate is set
 * before oneYearLater reads it for endDate. If endDate were declared above startDate, oneYearLater
 * would pass null to Calendar.setTime and fail.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class MaskingDefaults {

    public static int defaultMinValue = 0;

    public static int defaultMaxValue = 0;

    public static String defaultPrefix = "";

    public static int defaultPrecision = 10;

    public static String defaultSuffix = "";

    public static String defaultFormat = "";

    public static double defaultFactor = 0.0;

    public static boolean defaultUseAddFixedPercentage = false;

    public static int defaultAddRandomPercentage1 = 0;

    public static int defaultAddRandomPercentage2 = 100;

    public static int defaultAddFixedPercentage = 100;

    public static boolean defaultUseSubtractFixedPercentage = false;

    public static int defaultSubtractRandomPercentage1 = 0;

    public static int defaultSubtractRandomPercentage2 = 100;

    public static int defaultSubtractFixedPercentage = 100;

    public static boolean defaultBooleanSubstitutionVal = true;
    /** Characters left visible by "show only first characters". */
    public static int defaultCharCount = 1;
    /** Characters left visible by "show only last characters". */
    public static int defaultLastCharsCount = 4;

    /**
     * The only final value here; every other default can be reassigned at runtime, and readers see
     * the change.
     */
    public static final int MAX_PERCENTAGE = 100;

    /**
     * Captured once when the class loads, so it holds the load time rather than the time of each
     * use.
     */
    public static Date startDate = now();

    public static Date endDate = oneYearLater();

    /**
     * Display name of the JVM default time zone at class load, in the default locale.
     */
    public static String defaultTimeZoneName = TimeZone.getDefault().getDisplayName();

    public static Date createdDate = now();

    private static Date now() {
        return new Date();
    }

    /**
     * Adds one calendar year in the default time zone; when the target month is shorter, Calendar
     * clamps the day of month to its last day.
     */
    private static Date oneYearLater() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(startDate);
        cal.add(Calendar.YEAR, 1);
        return cal.getTime();
    }
}
