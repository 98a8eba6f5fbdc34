package t3.utils.gui.common.limits;

/**
 * The unit a retention period is counted in.
 */
public enum PeriodUnit {
    DAY,
    MONTH
}
