package t3.utils;

/**
 * Build flags as the main window names them; see {@link FeatureFlags}.
 */
public final class Features
{
	public static final FeatureFlags AUTOMATION_ACCESSIBILITY = FeatureFlags.AUTOMATION_ACCESSIBILITY;
	public static final FeatureFlags ROBO = FeatureFlags.ROBO;
	public static final FeatureFlags TEAM_SHARING = FeatureFlags.TEAM_SHARING;

	private Features()
	{
	}
}
