package t3.common.lic2;

import java.util.Base64;

/**
 * Base64 for content shared through the team-sharing service.
 */
public final class CryptoUtils {

    private CryptoUtils() {
    }

    public static String base64(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    public static byte[] fromBase64(String text) {
        return Base64.getDecoder().decode(text);
    }
}
