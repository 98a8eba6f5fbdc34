package t3.utils;

/**
 * What an entry of a menu or tool bar opens: its label, tooltip and identifier.
 */
public interface MenuTarget
{
	String getName();

	String getToolTipText();

	String getId();
}
