package t3.utils;

/**
 * Editions as the global toolbar compares them with a licence's type.
 */
public final class EditionType
{
	public static final Edition FREE = Edition.FREE;

	private EditionType()
	{
	}
}
