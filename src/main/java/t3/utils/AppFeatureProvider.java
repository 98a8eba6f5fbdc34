package t3.utils;

/**
 * A tab that belongs to a licensed feature, so actions on it are checked against the licence.
 */
public interface AppFeatureProvider
{
	LicenseFeature getAppFeature();
}
