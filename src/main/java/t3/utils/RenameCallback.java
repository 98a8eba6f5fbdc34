package t3.utils;

/**
 * An entry of a choice list or a table of named items: a label and description with a value, or
 * for versioned items the server versions that introduced and removed it (a null maxVersion
 * means it was never removed).
 */
public class RenameCallback<A, B, C>
{
	public String label;
	public A description;
	public Object value;
	public B minVersion;
	public C maxVersion;

	public RenameCallback()
	{
	}

	/** A versioned item: its description and the server versions that introduced and removed it. */
	public RenameCallback(A description, B minVersion, C maxVersion)
	{
		this.description = description;
		this.minVersion = minVersion;
		this.maxVersion = maxVersion;
	}
}
