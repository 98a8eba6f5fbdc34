package t3.utils;

/**
 * Build variants as the global toolbar names them; see {@link FeatureFlags}.
 */
public final class ProductVariant
{
	public static final FeatureFlags ROBO = FeatureFlags.ROBO;

	private ProductVariant()
	{
	}
}
