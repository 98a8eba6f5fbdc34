/*
 * Maps each of seven license kinds to a fixed uppercase label by visitor dispatch, so the label
 * depends only on the runtime type being visited. For example, a TrialStatus yields TRIAL, a
 * NoLicense yields NONE, and a RoboLicense yields ROBO_LICENSE. The labels are constant strings
 * that callers can compare with equals.
 */
package eldanex.mongodb.app;

import t3.common.license.LicenseVisitor;
import t3.common.license.NoLicense;
import t3.common.license.RoboLicense;
import t3.common.license.account.AccessManagerLicense;
import t3.common.license.account.AccountLicense;
import t3.common.license.free.FreeLicense;
import t3.common.license.standalone.LicenseDetails;
import t3.common.license.trial.TrialStatus;

class LicenseTypeNames implements LicenseVisitor
{
	@Override
	public String visit(LicenseDetails licenseDetails)
	{
		return "REGISTERED";
	}

	@Override
	public String visit(AccessManagerLicense accessManagerLicense)
	{
		return "ACCESS_MANAGER_BASED";
	}

	@Override
	public String visit(AccountLicense accountLicense)
	{
		return "ACCOUNT_BASED";
	}

	@Override
	public String visit(TrialStatus trialLicense)
	{
		return "TRIAL";
	}

	@Override
	public String visit(FreeLicense freeLicense)
	{
		return "FREE_LICENSE";
	}

	@Override
	public String visit(NoLicense nullLicense)
	{
		return "NONE";
	}

	@Override
	public String visit(RoboLicense licenseDetails)
	{
		return "ROBO_LICENSE";
	}
}
