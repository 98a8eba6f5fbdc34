package t3.common.features;

/**
 * Tools the main window opens directly from a menu entry.
 */
public enum ProductFeature {
    DATA_MASKING
}
