package eldanex.mongodb.app;

import t3.common.license.LicenseVisitor;
import t3.common.license.NoLicense;
import t3.common.license.RoboLicense;
import t3.common.license.account.AccessManagerLicense;
import t3.common.license.account.AccountLicense;
import t3.common.license.free.FreeLicense;
import t3.common.license.registered.LicenseDetails;
import t3.common.license.trial.TrialStatus;

/**
 * Maps each license kind to a fixed upper-case label. The arguments are ignored; only which
 * visitor method is called decides the result.
 */
class LicenseTypeNames implements LicenseVisitor
{
	@Override
	public String registeredName(LicenseDetails licenseDetails)
	{
		return "REGISTERED";
	}

	@Override
	public String accessManagerBasedName(AccessManagerLicense accessManagerLicense)
	{
		return "ACCESS_MANAGER_BASED";
	}

	@Override
	public String accountBasedName(AccountLicense accountLicense)
	{
		return "ACCOUNT_BASED";
	}

	@Override
	public String trialName(TrialStatus trialLicense)
	{
		return "TRIAL";
	}

	@Override
	public String freeLicenseName(FreeLicense freeLicense)
	{
		return "FREE_LICENSE";
	}

	@Override
	public String noneName(NoLicense nullLicense)
	{
		return "NONE";
	}

	@Override
	public String roboLicenseName(RoboLicense licenseDetails)
	{
		return "ROBO_LICENSE";
	}
}
