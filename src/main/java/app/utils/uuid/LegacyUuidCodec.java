package app.utils.uuid;

/**
 * UUID codec that reorders the bytes with {@link UuidUtil} on top of the plain hex-string handling.
 */
public class LegacyUuidCodec extends UuidStringCodec {
    /**
     * Parses the given hex-string version of the uuid into a byte[] and reorders its bytes.
     *
     * @param uuidStringData the uuid to decode to byte[]
     * @return the decoded uuid as a byte[]
     */
    @Override
    public byte[] parseUuid(final String uuidStringData) {
        // The bytes are reordered after the plain hex parse. Formatting reorders before encoding,
        // so the same UuidUtil step is applied in both directions.
        return UuidUtil.toStorageBytes(super.parseUuid(uuidStringData));
    }

    /**
     * Reorders the bytes of the byte[]-encoded uuid and generates its string representation.
     *
     * @param uuidData the uuid
     * @return the hex-string representation of the byte[]-encoded uuid
     */
    @Override
    public String formatUuid(byte[] uuidData) {
        return super.formatUuid(UuidUtil.toStorageBytes(uuidData));
    }
}
