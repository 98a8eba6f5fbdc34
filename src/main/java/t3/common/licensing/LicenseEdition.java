package t3.common.licensing;

import t3.utils.Edition;

/**
 * The part of the licence in force that the global toolbar remembers, to notice when the edition
 * changes or the licence runs out. Every {@link t3.common.license.LicenseEdition} is one.
 */
public interface LicenseEdition {

    Edition getType();

    boolean isExpired();
}
