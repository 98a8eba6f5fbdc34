package t3.utils;

/**
 * Features switched on or off for this build. Unlike licence features they do not depend on the
 * licence: a flag that is off hides the feature for everybody. ROBO marks the free community
 * build, which uses its own licence; it is off here.
 */
public enum FeatureFlags
{
	ACCESS_MANAGER(false),
	AI_HELPER_PLUS(false),
	AUTOMATION_ACCESSIBILITY(false),
	BOOKMARK_MANAGER_TAB(true),
	GIT_INTEGRATION(false),
	ITEM_ALIASES(true),
	ITEM_ANNOTATIONS(true),
	ITEM_LABELS(true),
	MONGODB_OIDC(true),
	PUSH_NOTIFICATIONS(true),
	ROBO(false),
	SHAREABLE_TASKS(true),
	STARRED_ITEMS(true),
	TEAM_SHARING(true),
	TEAM_SHARING_COPY_CONNECTION_PASSWORD(true);

	private final boolean enabled;

	FeatureFlags(boolean enabled)
	{
		this.enabled = enabled;
	}

	public boolean isEnabled()
	{
		return enabled;
	}
}
