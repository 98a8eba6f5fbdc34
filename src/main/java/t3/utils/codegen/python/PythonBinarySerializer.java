/*
 * Turns a BSON Binary value into Python source that rebuilds it with the bson package's Binary
 * class. Each byte is written as a two-digit hex literal, and the driver's subtype is mapped to
 * the matching bson.binary constant; a subtype it does not know falls back to the user-defined
 * constant plus a queued comment naming the raw type.
 */
package t3.utils.codegen.python;

import java.io.StringWriter;

import org.bson.BsonBinarySubType;
import org.bson.types.Binary;

import t3.utils.FormatOptions;
import t3.utils.BinaryTypeNames;
import t3.utils.export.format.serializer.BaseValueSerializer;

class PythonBinarySerializer extends BaseValueSerializer {
    final PythonSerializer root;

    PythonBinarySerializer(PythonSerializer root) {
        this.root = root;
    }

    @Override
    public void write(Object value, StringBuilder buf, FormatOptions opts) {
        Binary binary = (Binary) value;
        root.addImport("bson.binary.*");

        final StringWriter s = new StringWriter();

        final byte[] data = binary.getData();
        // Spaces pad the list only when there are bytes, so an empty value prints as bytearray([])
        // and not bytearray([  ]).
        if (data.length > 0) s.write(" ");

        for (int i = 0; i < data.length; i++) {
            if (i > 0) s.write(", ");
            // Masking turns the signed byte into an int from 0 to 255, so -1 prints as 0xff rather
            // than ffffffff.
            s.write(String.format("0x%02x", (data[i] & 0xFF)));
        }

        if (data.length > 0) s.write(" ");

        String subtype = "";
        final byte type = binary.getType();

        if (type == BsonBinarySubType.BINARY.getValue()) subtype = "BINARY_SUBTYPE";
        else if (type == BsonBinarySubType.FUNCTION.getValue()) subtype = "FUNCTION_SUBTYPE";
        else if (type == BsonBinarySubType.OLD_BINARY.getValue()) subtype = "OLD_BINARY_SUBTYPE";
        else if (type == BsonBinarySubType.UUID_LEGACY.getValue()) subtype = "OLD_UUID_SUBTYPE";
        else if (type == BsonBinarySubType.UUID_STANDARD.getValue()) subtype = "UUID_SUBTYPE";
        else if (type == BsonBinarySubType.MD5.getValue()) subtype = "MD5_SUBTYPE";
        else if (type == BsonBinarySubType.USER_DEFINED.getValue()) subtype = "USER_DEFINED_SUBTYPE";
        else {
            // An unknown subtype still needs a valid Python constant, so it reuses the
            // user-defined one and queues a suffix that describes the actual type.
            subtype = "USER_DEFINED_SUBTYPE";
            root.queueSuffix(" # " + BinaryTypeNames.describe(type));
        }

        // Bytes 1 and 255 of the generic subtype give Binary(bytes(bytearray([ 0x01, 0xff ])),
        // BINARY_SUBTYPE).
        append(buf, "Binary(bytes(bytearray([" + s.toString() + "])), " + subtype + ")");
    }

}
