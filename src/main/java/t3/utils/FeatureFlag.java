package t3.utils;

/**
 * Build flags as the main window names them; see {@link FeatureFlags}.
 */
public final class FeatureFlag
{
	public static final FeatureFlags TEAM_SHARING = FeatureFlags.TEAM_SHARING;

	private FeatureFlag()
	{
	}
}
