package t3.utils;

/**
 * The state of a checkbox that can also be undecided: a setting the user never chose.
 */
public enum ApplyTask
{
	TRUE,
	FALSE,
	UNDECIDED;

	/** Null gives UNDECIDED. */
	public static ApplyTask fromBoolean(Boolean value)
	{
		return value == null ? UNDECIDED : value ? TRUE : FALSE;
	}

	/** UNDECIDED gives null. */
	public Boolean toBoolean()
	{
		return this == UNDECIDED ? null : this == TRUE;
	}
}
