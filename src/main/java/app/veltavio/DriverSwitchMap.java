/*
 * Holds a lookup table from each JdbcDriver constant's ordinal to a fixed case number from 1 to 6.
 * It is filled once when the class is initialised, and any slot that is not set stays 0.
 */
package app.veltavio;

class DriverSwitchMap {
    static final int[] $SwitchMap$app$veltavio$JdbcDriver = new int[JdbcDriver.values().length];

    static {
        // Each assignment sits in its own try, so a constant that cannot be resolved at run time
        // leaves its slot at 0 instead of aborting initialisation.
        try {
            $SwitchMap$app$veltavio$JdbcDriver[JdbcDriver.MYSQL_DRIVER.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$veltavio$JdbcDriver[JdbcDriver.MSSQL_DRIVER.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$veltavio$JdbcDriver[JdbcDriver.ORACLE_DRIVER.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$veltavio$JdbcDriver[JdbcDriver.POSTGRE_DRIVER.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            // The numbers follow this block's order, not the enum's, which declares SYBASE before
            // DB2_DRIVER.
            $SwitchMap$app$veltavio$JdbcDriver[JdbcDriver.DB2_DRIVER.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$veltavio$JdbcDriver[JdbcDriver.SYBASE.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
    }
}
