package app.utils.uuid;

import com.google.common.io.BaseEncoding;

import java.util.UUID;

/**
 * The Codec base that handles the hex-string representation of UUID. No byte order changes are performed upon converting from a string to a byte[] and vice-versa.
 */
public class UuidStringCodec extends UuidCodec {
    /**
     * Parses the given hex-string version of the uuid into a byte[].
     *
     * @param uuidStringData the uuid to decode to byte[]
     * @return the decoded uuid as a byte[]
     */
    @Override
    public byte[] parseUuid(final String uuidStringData) {
        // Every character that is not hex is dropped first, so dashes, braces and spaces are
        // allowed. Exactly 32 hex digits, which is 16 bytes, must remain.
        final String cleanedUuid = uuidStringData.toUpperCase().replaceAll("[^0123456789ABCDEF]", "");
        if (cleanedUuid.length() != 32) {
            throw new IllegalArgumentException("data");
        }
        return BaseEncoding.base16().decode(cleanedUuid);
    }

    /**
     * Returns a message telling how many valid hex characters (0123456789ABCDEFabcdef) the given uuid string data contains.
     *
     * @param uuidStringData the hex string of the uuid
     * @return the message with the count of valid characters
     */
    @Override
    public String invalidInputMessage(final String uuidStringData) {
        // Counts the same way as parseUuid, so the number in the message matches the length check.
        final String cleanedUuid = uuidStringData.toUpperCase().replaceAll("[^0123456789ABCDEF]", "");
        return String.format("Expected 32 valid characters, detected %d.", cleanedUuid.length());
    }

    /**
     * Generates a random uuid in upper-case string representation.
     *
     * @return the string representation of the uuid
     */
    @Override
    public String generateUuid() {
        return UUID.randomUUID().toString().toUpperCase();
    }

    /**
     * Generates the string representation for the byte[]-encoded uuid.
     *
     * @param uuidData the uuid
     * @return the hex-string representation of the byte[]-encoded uuid
     */
    @Override
    public String formatUuid(final byte[] uuidData) {
        // A null input gives an empty string.
        if (null == uuidData) {
            return "";
        }
        final String dataString = BaseEncoding.base16().encode(uuidData);

        // Output of 20 hex characters or fewer has no part after the fourth group, so it is
        // returned without dashes.
        if (dataString.length() <= 20) {
            return dataString;
        }

        // 32 hex characters are grouped 8-4-4-4-12, for example
        // 00112233-4455-6677-8899-AABBCCDDEEFF.
        return String.format("%s-%s-%s-%s-%s", dataString.substring(0, 8), dataString.substring(8, 12), dataString.substring(12, 16), dataString.substring(16, 20), dataString.substring(20));
    }
}
