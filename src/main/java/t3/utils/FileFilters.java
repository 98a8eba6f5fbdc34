package t3.utils;

/**
 * File dialog filters of the schema analysis files.
 */
public final class FileFilters
{
	public static final FileFilter ALL_FILES = FileFilter.ALL_FILES;
	public static final FileFilter ANALYSIS_FILES = new FileFilter("Schema Analysis Files", "*.schema");

	private FileFilters()
	{
	}
}
