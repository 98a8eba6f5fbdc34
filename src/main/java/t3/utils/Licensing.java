package t3.utils;

import t3.common.license.LicenseEdition;
import t3.common.license.LicenseManager;

/**
 * Licence look-ups for the licence cards.
 */
public final class Licensing
{
	private Licensing()
	{
	}

	/**
	 * The best licence that comes from signing in: the account's profile or licence, a stored
	 * standalone licence, else the free edition.
	 */
	public static LicenseEdition getAuthenticatedEdition()
	{
		return (LicenseEdition) new LicenseManager().getAccountBasedLicense();
	}
}
