/*
 * Renders a BSON binary value as PHP code that builds a MongoDB\BSON\Binary object, and adds that
 * class to the owner's imports. The bytes become a pack('C*', ...) call over hex literals, and the
 * subtype selects a Binary:: constant. For bytes {1, -1} with the generic subtype, the output is
 * new Binary(pack('C*', 0x01, 0xff), Binary::TYPE_GENERIC).
 */
package t3.utils.codegen.php;

import java.io.StringWriter;

import org.bson.BsonBinarySubType;
import org.bson.types.Binary;

import t3.utils.BinaryTypeNames;
import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

class BinarySerializer extends BaseValueSerializer {
    final PhpSerializer owner;

    BinarySerializer(PhpSerializer owner) {
        this.owner = owner;
    }

    @Override
    public void write(Object value, StringBuilder ln, FormatOptions ctx) {
        Binary binary = (Binary) value;

        owner.addImport("MongoDB\\BSON\\Binary");

        StringWriter dataWriter = new StringWriter();
        byte[] data = binary.getData();
        for (int i = 0; i < data.length; i++) {
            if (i > 0) {
                dataWriter.write(", ");
            }

            // Masking with 0xff turns Java's signed byte into 0 to 255, so -1 becomes 255 and
            // prints as 0xff rather than a negative number.
            int byteValue = data[i] & 0xff;
            dataWriter.write(String.format("0x%02x", byteValue));
        }

        byte binaryType = binary.getType();
        String binaryTypeValue = null;
        if (binaryType == BsonBinarySubType.BINARY.getValue()) {
            binaryTypeValue = "Binary::TYPE_GENERIC";

        } else if (binaryType == BsonBinarySubType.FUNCTION.getValue()) {
            binaryTypeValue = "Binary::TYPE_FUNCTION";

        } else if (binaryType == BsonBinarySubType.OLD_BINARY.getValue()) {
            binaryTypeValue = "Binary::TYPE_OLD_BINARY";

        } else if (binaryType == BsonBinarySubType.UUID_LEGACY.getValue()) {
            binaryTypeValue = "Binary::TYPE_OLD_UUID";

        } else if (binaryType == BsonBinarySubType.UUID_STANDARD.getValue()) {
            binaryTypeValue = "Binary::TYPE_UUID";

        } else if (binaryType == BsonBinarySubType.MD5.getValue()) {
            binaryTypeValue = "Binary::TYPE_MD5";

        } else if (binaryType == BsonBinarySubType.USER_DEFINED.getValue()) {
            binaryTypeValue = "Binary::TYPE_USER_DEFINED";

        } else {
            // Subtypes with no matching constant are written as TYPE_USER_DEFINED, and the owner
            // queues a trailing comment naming the actual subtype so it still appears in the
            // output.
            binaryTypeValue = "Binary::TYPE_USER_DEFINED";
            owner.queueSuffix(" // " + BinaryTypeNames.nameOf(binaryType));
        }

        // Empty data skips pack and writes the empty PHP string '' instead.
        String bytesValue = data.length > 0 ? "pack(" + PhpSerializer.quoteString("C*") + ", " + dataWriter.toString() + ")" : "''";

        appendText(ln, "new Binary(" + bytesValue + ", " + binaryTypeValue + ")");
    }
}
