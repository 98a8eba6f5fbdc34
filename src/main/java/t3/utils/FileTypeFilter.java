package t3.utils;

/**
 * A file dialog filter as the script tabs name it; see {@link FileFilter}.
 */
public class FileTypeFilter extends FileFilter
{
	public static final FileTypeFilter ALL = new FileTypeFilter("All Files", "*");

	public FileTypeFilter(String name, String pattern)
	{
		super(name, pattern);
	}
}
