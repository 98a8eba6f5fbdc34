/*
 * Pairs each SSL/TLS protocol name string with a short description. Constant names differ from the
 * strings: TLSv1_2 carries "TLSv1.2". getProtocol returns the string, and fromProtocol maps a
 * string back to its constant.
 */
package t3.utils.connman.socket;

public enum TlsVersion {

    SSL("SSL", "Supports some version of SSL; may support other versions."),
    SSLv3("SSLv3", "Supports SSL version 3."),
    TLS("TLS", "Default version. Supports some versions of TLS."),
    TLSv1("TLSv1", "Supports RFC 2246: TLS version 1.0."),
    TLSv1_1("TLSv1.1", "Supports RFC 4346: TLS version 1.1."),
    TLSv1_2("TLSv1.2", "Supports RFC 5246: TLS version 1.2."),
    TLSv1_3("TLSv1.3", "Supports RFC 8446: TLS version 1.3.");

    private final String protocol;
    private final String description;

    private TlsVersion(String protocol, String description) {
        this.protocol = protocol;
        this.description = description;
    }

    /**
     * Linear, case-sensitive match on the protocol string, not on the constant name. "TLSv1.2"
     * gives TLSv1_2, while "TLSv1_2", "tlsv1.2" and null all give null.
     */
    public static TlsVersion fromProtocol(String protocol) {
        for (TlsVersion v : values()) {
            if (v.getProtocol().equals(protocol)) {
                return v;
            }
        }
        return null;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getDescription() {
        return description;
    }
}
