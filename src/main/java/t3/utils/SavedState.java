package t3.utils;

/**
 * The layout settings a window saved, read back when it opens; see {@link SettingsMap}.
 */
public class SavedState extends SettingsMap
{
	private static final long serialVersionUID = 1L;
}
