package t3.utils;

import org.eclipse.swt.widgets.Shell;

/**
 * Product facts and licence checks for the main window.
 */
public final class AppInfo
{
	private AppInfo()
	{
	}

	public static String getProductName()
	{
		return LicenseChecker.getProductName();
	}

	/** Same as {@link LicenseCheck#hasFeature(Shell, LicenseFeature)}. */
	public static boolean checkFeature(Shell shell, LicenseFeature feature)
	{
		return LicenseChecker.checkFeature(shell, feature);
	}
}
