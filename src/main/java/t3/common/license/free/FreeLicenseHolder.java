package t3.common.license.free;

import t3.common.license.LicenseEdition;

/**
 * A Holder class for the FreeLicense class.
 */
public class FreeLicenseHolder
{
    /**
     * Lazily created singleton; the unsynchronized check means concurrent first calls could create
     * two holders.
     */
    private static FreeLicenseHolder instance;
    private final FreeLicense freeLicense = new FreeLicense( this );

    private FreeLicenseHolder()
    {
    }

    public static FreeLicenseHolder getInstance()
    {
        if( instance == null )
        {
            instance = new FreeLicenseHolder();
        }
        return instance;
    }

    /**
     * Returns the free license edition.
     */
    public LicenseEdition getEdition()
    {
        return freeLicense;
    }
}
