/*
 * Converts UUIDs between hex text and 16 raw bytes, and generates random ones as 32 uppercase hex
 * digits.
 */
package app.utils.uuid;

import com.google.common.io.BaseEncoding;

import java.util.UUID;

public class UuidCodec extends Codec {

    @Override
    public byte[] decode(String data) {
        // Uppercases the input, then strips every non-hex character, so a dashed 36-character UUID
        // reduces to its 32 digits.
        data = data.toUpperCase().replaceAll("[^0123456789ABCDEF]", "");

        if (data.length() != 32) {
            throw new IllegalArgumentException("data");
        }

        return BaseEncoding.base16().decode(data);
    }

    @Override
    public String generate() {
        return UUID.randomUUID().toString().replace("-", "").toUpperCase();
    }

    @Override
    public String validationMessage(String data) {
        final String uuidHexStr = data.toUpperCase().replaceAll("[^0123456789ABCDEF]", "");

        return String.format("Expected 32 valid characters, detected %d.", uuidHexStr.length());
    }

    @Override
    public String encode(byte[] bytes) {
        // Null bytes encode to an empty string.
        return bytes == null ? "" : BaseEncoding.base16().encode(bytes);
    }

}
