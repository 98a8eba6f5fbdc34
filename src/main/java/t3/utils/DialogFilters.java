package t3.utils;

/**
 * File dialog filters for choosing programs.
 */
public final class DialogFilters
{
	/** Programs: .exe files on Windows, any file elsewhere. */
	public static final FileFilter EXECUTABLE = Platform.isWindows()
			? new FileFilter("Executables", "*.exe") : new FileFilter("All Files", "*");

	private DialogFilters()
	{
	}
}
