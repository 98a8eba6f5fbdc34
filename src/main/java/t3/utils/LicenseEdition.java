package t3.utils;

/**
 * Editions as collection history compares them with the running edition.
 */
public final class LicenseEdition
{
	public static final Edition FREE = Edition.FREE;

	private LicenseEdition()
	{
	}
}
