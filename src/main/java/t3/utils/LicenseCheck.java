package t3.utils;

import org.eclipse.swt.widgets.Shell;

/**
 * Checks a feature against the licence before a user action runs it.
 */
public final class LicenseCheck
{
	private LicenseCheck()
	{
	}

	/**
	 * @return true when the licence includes the feature; otherwise the user is told which
	 * edition offers it and false is returned.
	 */
	public static boolean hasFeature(Shell shell, LicenseFeature feature)
	{
		return LicenseChecker.checkFeature(shell, feature);
	}
}
