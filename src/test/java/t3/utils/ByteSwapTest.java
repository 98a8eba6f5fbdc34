package t3.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import org.bson.BsonBinary;
import org.bson.UuidRepresentation;
import org.junit.jupiter.api.Test;

/**
 * Legacy UUID encodings are the standard bytes with some ranges reversed.
 */
class ByteSwapTest {

    @Test
    void reversedRangesGiveTheLegacyUuidEncodings() {
        UUID uuid = UUID.fromString("00112233-4455-6677-8899-aabbccddeeff");
        byte[] standard = new BsonBinary(uuid, UuidRepresentation.STANDARD).getData();

        byte[] csharp = ByteSwap.reversedCopy(standard, 0, 4);
        ByteSwap.reverse(csharp, 4, 2);
        ByteSwap.reverse(csharp, 6, 2);
        assertArrayEquals(new BsonBinary(uuid, UuidRepresentation.C_SHARP_LEGACY).getData(), csharp);

        byte[] java = ByteSwap.reversedCopy(standard, 0, 8);
        ByteSwap.reverse(java, 8, 8);
        assertArrayEquals(new BsonBinary(uuid, UuidRepresentation.JAVA_LEGACY).getData(), java);

        // The copy leaves the original alone.
        assertArrayEquals(new BsonBinary(uuid, UuidRepresentation.STANDARD).getData(), standard);
    }

    @Test
    void rangePastTheEndIsCappedAtTheLastByte() {
        byte[] bytes = {1, 2, 3};
        ByteSwap.reverse(bytes, 1, 4);
        assertArrayEquals(new byte[] {1, 3, 2}, bytes);
    }

    @Test
    void emptinessChecks() {
        assertTrue(ByteSwap.isEmptyArray(null));
        assertTrue(ByteSwap.isEmptyArray(new Object[0]));
        assertFalse(ByteSwap.isEmptyCollection(List.of(1)));
        assertTrue(ByteSwap.isSingleElement(new Object[] {1}));
    }
}
