package t3.utils;

/**
 * The kinds of documents the editors open and save, with the file dialog filters of each.
 */
public enum FileType
{
	SCRIPT("Script", FileFilter.SCRIPT_FILES),
	SQL("SQL Query", FileFilter.SQL_FILES);

	private final String name;
	private final FileFilter filter;

	FileType(String name, FileFilter filter)
	{
		this.name = name;
		this.filter = filter;
	}

	public String getName()
	{
		return name;
	}

	/** The type's own filter, then all files. */
	public FileFilter[] getFilters()
	{
		return new FileFilter[] { filter, FileFilter.ALL_FILES };
	}
}
