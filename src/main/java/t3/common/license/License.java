package t3.common.license;

import t3.utils.Edition;

/**
 * The least a caller needs to know of the licence in force: its edition and whether it has run
 * out. Every {@link LicenseEdition} is one.
 */
public interface License {

    Edition getEdition();

    boolean isExpired();
}
