package app.utils.tls;

/**
 * toString returns the serialization key, not the constant name; fromString reverses it.
 */
public enum TrustStoreSource {

    /** Accept any certificate. */
    ACCEPT_ANY("RootCACert:accept_any"),
    /** Read the root CA certificates from files. */
    FROM_FILE("RootCACert:from_file"),
	/**
	 * Read the root CA certificates from resources.
	 */
	FROM_RESOURCE("RootCACert:from_resource"),
    /** Use the root CA certificates of the operating system. */
    FROM_OS("RootCACert:from_os");

    public static final TrustStoreSource DEFAULT = ACCEPT_ANY;
    private final String serializationString;

    TrustStoreSource(String key) {
        serializationString = key;
    }

    @Override
    public String toString() {
        return serializationString;
    }

    /**
     * Unknown or null values fall back to DEFAULT, which is ACCEPT_ANY.
     */
    public static TrustStoreSource fromString(String value) {
        for (TrustStoreSource selection : values()) {
            if (selection.serializationString.equals(value)) {
                return selection;
            }
        }

        return DEFAULT;
    }
}
