package t3.utils;

/**
 * A filter of a file dialog: the name shown and the file name patterns, e.g. "*.js;*.mongodb".
 */
public class FileFilter
{
	public static final FileFilter ALL_FILES = new FileFilter("All Files", "*");
	public static final FileFilter SCRIPT_FILES = new FileFilter("Script Files", "*.js;*.mongodb");
	public static final FileFilter SQL_FILES = new FileFilter("SQL Files", "*.sql");

	private final String name;
	private final String pattern;

	public FileFilter(String name, String pattern)
	{
		this.name = name;
		this.pattern = pattern;
	}

	public String getName()
	{
		return name;
	}

	/** The patterns separated by ";", as SWT file dialogs take them. */
	public String getPattern()
	{
		return pattern;
	}

	@Override
	public String toString()
	{
		return name + " (" + pattern + ")";
	}
}
