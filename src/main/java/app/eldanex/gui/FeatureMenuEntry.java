/*
 * Immutable value that pairs a menu target with its license feature, an icon and a Runnable
 * action. The constructor sets all four once, and the getters only read them.
 */
package app.eldanex.gui;

import t3.utils.LicenseFeature;
import t3.utils.MenuTarget;
import t3.utils.gui.icons.IconKey;

class FeatureMenuEntry
{
	private final MenuTarget target;
	private final LicenseFeature appFeature;
	private final IconKey icon;
	private final Runnable action;

	public FeatureMenuEntry(MenuTarget target, LicenseFeature appFeature, IconKey icon, Runnable action)
	{
		this.target = target;
		this.appFeature = appFeature;
		this.icon = icon;
		this.action = action;
	}

	public MenuTarget getTarget()
	{
		return target;
	}

	public LicenseFeature getAppFeature()
	{
		return appFeature;
	}

	public IconKey getIcon()
	{
		return icon;
	}

	public Runnable getAction()
	{
		return action;
	}
}
