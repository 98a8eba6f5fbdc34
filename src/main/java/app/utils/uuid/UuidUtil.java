/*
 * Reorders the 16 bytes of a UUID into the layout chosen by the application's UUID representation
 * setting, and prints bytes in the dashed 8-4-4-4-12 form. toStorageBytes picks one of the swap
 * methods below and applies it to a copy.
 */
package app.utils.uuid;

import com.google.common.io.BaseEncoding;

import java.util.Arrays;

import t3.utils.ByteSwap;
import t3.utils.properties.AppSettings;

public class UuidUtil {

    /**
     * Reverses the spans at offsets 0, 4 and 6, with lengths 4, 2 and 2, so only the first eight
     * bytes move.
     */
    public static void swapCSharpFields(byte[] uuidBytes) {
        ByteSwap.reverse(uuidBytes, 0, 4);
        ByteSwap.reverse(uuidBytes, 4, 2);
        ByteSwap.reverse(uuidBytes, 6, 2);
    }

    /**
     * Reverses each 8-byte half separately.
     */
    public static void swapJavaFields(byte[] uuidBytes) {
        ByteSwap.reverse(uuidBytes, 0, 8);
        ByteSwap.reverse(uuidBytes, 8, 8);
    }

    public static void leaveUnchanged(byte[] uuidBytes) {
    }

    /**
     * Convert the byte array order to specific storage representation setting.
     */
    public static byte[] toStorageBytes(byte[] bytes) {

        if (bytes.length != 16) {
            throw new IllegalArgumentException("bytes.length != 16");
        }

        // The copy keeps the caller's array unchanged, since the swaps work in place.
        final byte[] result = Arrays.copyOf(bytes, bytes.length);

        switch (AppSettings.instance().uuidRepresentation()) {
            case CSUUID:
                swapCSharpFields(result);
                break;
            case JUUID:
                swapJavaFields(result);
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * Expects 16 bytes, whose 32 hex digits split 8-4-4-4-12.
     */
    public static String toUuidString(byte[] bytes) {
        String hex = BaseEncoding.base16().encode(bytes);

        return String.format("%s-%s-%s-%s-%s",
                hex.substring(0, 8),
                hex.substring(8, 12),
                hex.substring(12, 16),
                hex.substring(16, 20),
                hex.substring(20)
        );
    }

}
