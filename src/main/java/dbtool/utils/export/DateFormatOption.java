package dbtool.utils.export;

/**
 * Format options for dates.
 */
public enum DateFormatOption {
    /**
     * NONE leaves the date format unspecified; the other values are fixed formats or the locale's
     * format.
     */
    NONE, // unspecified
    DATE_ISO,
    DATE_LOCALE,
    DATE_MDY,
    DATE_DMY,
    DATE_YMD,
    DATE_MYD,
    DATE_DYM,
    DATE_YDM;
}
