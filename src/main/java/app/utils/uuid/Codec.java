package app.utils.uuid;

/**
 * Text form of a binary value in the value editors: decode reads what the user typed, encode
 * writes the bytes back, generate offers a fresh value. The UUID codecs name the same four steps
 * parseUuid, formatUuid, generateUuid and invalidInputMessage; those default to the plain steps,
 * so a codec overrides whichever set it describes.
 */
public abstract class Codec {

    public abstract byte[] decode(String data);

    public abstract String encode(byte[] bytes);

    public abstract String generate();

    public abstract String validationMessage(String data);

    public byte[] parseUuid(String data) {
        return decode(data);
    }

    public String formatUuid(byte[] bytes) {
        return encode(bytes);
    }

    public String generateUuid() {
        return generate();
    }

    public String invalidInputMessage(String data) {
        return validationMessage(data);
    }
}
