package t3.common.license;

import t3.common.license.account.AccessManagerLicense;
import t3.common.license.account.AccountLicense;
import t3.common.license.free.FreeLicense;
import t3.common.license.standalone.LicenseDetails;
import t3.common.license.trial.TrialStatus;

/**
 * Has one overload per license class. A new licence type needs a visit method here and in every
 * implementation.
 */
public interface LicenseVisitor {

    Object visit(LicenseDetails licenseDetails);

    Object visit(AccessManagerLicense file);

    Object visit(AccountLicense license);

    Object visit(TrialStatus trial);

    Object visit(FreeLicense freeLicense);

    Object visit(NoLicense none);

    Object visit(RoboLicense roboLicense);

}
