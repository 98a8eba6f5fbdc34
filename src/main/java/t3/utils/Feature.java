package t3.utils;

/**
 * Features the main window and the upgrade dialog refer to: a licensed feature and the
 * "want more" entry of the global toolbar.
 */
public final class Feature
{
	public static final LicenseFeature INTELLISHELL_SCRIPT_TASK = LicenseFeature.INTELLISHELL_SCRIPT_TASK;

	public static final ToolBarTarget WANT_MORE = ToolBarTarget.WANT_MORE;

	private Feature()
	{
	}
}
