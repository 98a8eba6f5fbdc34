/*
 * Builds BSON ObjectId values from hex strings or raw bytes, and defers to ValueConverter when the
 * input cannot form one.
 */
package app.veltavio;

import java.util.Arrays;

import org.bson.types.ObjectId;

class ObjectIdConverter extends ValueConverter {
    
    /**
     * Forces input to exactly 12 bytes. Null gives a zero-filled array, and a shorter array is
     * padded with zeros at the end, so 5 bytes gain 7 zeros. A longer array keeps its last 12
     * bytes, so 20 bytes keep indexes 8 to 19. An exact fit is returned as the same array.
     */
    public static byte[] toObjectIdBytes(byte[] b) {
        if(b == null) {
            return new byte[12];
        } else if(b.length < 12) {
            return Arrays.copyOf(b, 12);
        } else if(b.length > 12) {
            return Arrays.copyOfRange(b, b.length - 12, b.length);
        }
        return b;
    }

    @Override
    public Object fromString(String string) {
        // isValid screens the text first, and the catch still routes any constructor rejection to
        // the base class.
        if (string != null && ObjectId.isValid(string)) {
            try {
                return new ObjectId(string);
            } catch (IllegalArgumentException extensionDoesNotHaveConverter) {
                return super.fromString(string);
            }
        } else {
            return super.fromString(string);
        }
    }

    @Override
    public Object fromBytes(byte[] bytes) {
        if (bytes == null) {
            return super.fromBytes(bytes);
        }
        return new ObjectId(toObjectIdBytes(bytes)); // this never throws
    }
}
