/*
 * Holds the proxy choice and the basic-auth credentials used for license traffic. It converts the
 * choice into java.net selector and proxy forms, and converts the whole configuration to and from
 * a map for storage. In the map, the password is kept as its encrypted bytes and IV, each
 * base64-encoded, never as plain text.
 */
package t3.common.proxy;

import java.net.Proxy;
import java.net.ProxySelector;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.pmw.tinylog.Logger;

import t3.utils.crypto.CryptoProvider;
import t3.utils.ai.credentials.CredentialEncryptor;
import t3.utils.ai.credentials.SecretHolder;

public class LicenseProxyConfig {
    /**
     * Defaults to NO_PROXY, with an empty username and an empty SecretHolder, until set or read
     * from a map.
     */
    private ProxySelectionMethod selectionMethod = ProxySelectionMethod.NO_PROXY;
    private String basicAuthUsername = "";
    private SecretHolder basicAuthPassword = new SecretHolder();

    public LicenseProxyConfig() {
    }

    public LicenseProxyConfig(ProxySelectionMethod selectionMethod) {
        this.selectionMethod = selectionMethod;
    }

    public ProxySelectionMethod getSelectionMethod() {
        return selectionMethod;
    }

    public void setSelectionMethod(ProxySelectionMethod selectionMethod) {
        this.selectionMethod = selectionMethod;
    }

    public String getBasicAuthUsername() {
        return basicAuthUsername;
    }

    public void setBasicAuthUsername(String basicAuthUsername) {
        this.basicAuthUsername = basicAuthUsername;
    }

    public SecretHolder getBasicAuthPassword() {
        return basicAuthPassword;
    }

    public void setBasicAuthPassword(SecretHolder basicAuthPassword) {
        this.basicAuthPassword = basicAuthPassword;
    }

    /**
     * NO_PROXY gives ProxySelector.of(null), which always answers with a direct connection. SYSTEM
     * gives null rather than a selector, and any other value is logged and also gives null.
     */
    public ProxySelector getProxySelector() {
        switch (selectionMethod) {
            case NO_PROXY:
                return ProxySelector.of(null);
            case SYSTEM:
                return null;
            default:
                Logger.warn("Unimplemented proxy selection method");
                return null;
        }
    }

    /**
     * Same mapping as getProxySelector: NO_PROXY is Proxy.NO_PROXY, and SYSTEM or any other value
     * gives null.
     */
    public java.net.Proxy getProxy() {
        switch (selectionMethod) {
            case NO_PROXY:
                return java.net.Proxy.NO_PROXY;
            case SYSTEM:
                return null;
            default:
                Logger.warn("Unimplemented proxy selection method");
                return null;
        }
    }

    /**
     * The password is nested as a map of base64 strings, so toMap and fromMap must keep the same
     * key names.
     */
    public Map toMap() {
        Map map = new HashMap();
        map.put("selectionMethod", selectionMethod.name());
        map.put("basicAuthUsername", basicAuthUsername);
        map.put("basicAuthPassword", encryptedPasswordMap(basicAuthPassword));
        return map;
    }

    public static LicenseProxyConfig fromMap(Map data) {
        LicenseProxyConfig proxyConfig = new LicenseProxyConfig();
        // The selectionMethod key is required. A missing key makes valueOf throw
        // NullPointerException, and an unknown name throws IllegalArgumentException.
        proxyConfig.setSelectionMethod(ProxySelectionMethod.valueOf((String) data.get("selectionMethod")));

        // An absent username or password key leaves the defaults from the no-argument constructor.
        if (data.containsKey("basicAuthUsername")) {
            proxyConfig.basicAuthUsername = (String) data.get("basicAuthUsername");
        }
        if (data.containsKey("basicAuthPassword")) {
            proxyConfig.basicAuthPassword = decryptPassword((Map) data.get("basicAuthPassword"));
        }
        return proxyConfig;
    }

    private static Map encryptedPasswordMap(SecretHolder password) {
        Map map = new HashMap();
        // Both byte arrays are base64-encoded, so the map holds only strings.
        map.put("encryptedPassword", encodeBase64(password.getEncryptedPassword()));
        map.put("iv", encodeBase64(password.getIv()));
        return map;
    }

    /**
     * Reverses encryptedPasswordMap. A malformed base64 string makes the decoder throw
     * IllegalArgumentException.
     */
    private static SecretHolder decryptPassword(Map data) {
        byte[] encryptedPassword = decodeBase64((String) data.get("encryptedPassword"));
        byte[] iv = decodeBase64((String) data.get("iv"));
        return new SecretHolder(encryptedPassword, iv);
    }

    /**
     * Replaces the held secret with one re-encrypted from the old provider to the new one.
     */
    public void convertPasswords(CryptoProvider oldProvider, CryptoProvider newProvider) {
        basicAuthPassword = CredentialEncryptor.reencrypt(basicAuthPassword, oldProvider, newProvider);
    }

    private static String encodeBase64(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    private static byte[] decodeBase64(String encodedString) {
        return Base64.getDecoder().decode(encodedString);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LicenseProxyConfig that = (LicenseProxyConfig) o;

        // Equality uses only the selection method, so configurations that differ only in username
        // or password are equal.
        return new EqualsBuilder()
                .append(selectionMethod, that.selectionMethod)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, which keeps the two consistent.
        return new HashCodeBuilder(17, 37)
                .append(selectionMethod)
                .toHashCode();
    }
}
