/*
 * Turns a BSON Binary value into Ruby source that rebuilds it with BSON::Binary. A list of byte
 * literals is packed into a string, and the driver's subtype is mapped to a Ruby symbol. An
 * unknown subtype falls back to :user with a queued trailing comment that describes the raw type.
 */
package t3.utils.codegen.ruby;

import java.io.StringWriter;

import org.bson.BsonBinarySubType;
import org.bson.types.Binary;

import t3.utils.FormatOptions;
import t3.utils.BinaryTypeNames;
import t3.utils.export.format.serializer.BaseValueSerializer;

class RubyBinarySerializer extends BaseValueSerializer {
    final RubySerializer root;

    RubyBinarySerializer(RubySerializer root) {
        this.root = root;
    }

    @Override
    public void write(Object value, StringBuilder buf, FormatOptions opts) {
        Binary binary = (Binary) value;
        root.addImport("bson");

        final StringWriter s = new StringWriter();

        byte[] data = binary.getData();
        for (int i = 0; i < data.length; i++) {
            if (i > 0) s.write(", ");
            // The 0xFF mask keeps each byte between 0 and 255, so a negative Java byte prints as
            // two hex digits and -1 becomes 0xff.
            s.write(String.format("0x%02x", (data[i] & 0xFF)));
        }

        String subtype = "";
        byte type = binary.getType();

        if (type == BsonBinarySubType.BINARY.getValue()) subtype = ":generic";
        else if (type == BsonBinarySubType.FUNCTION.getValue()) subtype = ":function";
        else if (type == BsonBinarySubType.OLD_BINARY.getValue()) subtype = ":old";
        else if (type == BsonBinarySubType.UUID_LEGACY.getValue()) subtype = ":uuid_old";
        else if (type == BsonBinarySubType.UUID_STANDARD.getValue()) subtype = ":uuid";
        else if (type == BsonBinarySubType.MD5.getValue()) subtype = ":md5";
        else if (type == BsonBinarySubType.USER_DEFINED.getValue()) subtype = ":user";
        else {
            // An unknown subtype reuses :user so the Ruby stays valid, while the queued suffix
            // records the real type.
            subtype = ":user";
            root.queueSuffix(" # " + BinaryTypeNames.describe(type));
        }

        // pack("C*") turns the integer array back into a byte string. Bytes 1 and 255 of the
        // generic subtype give BSON::Binary.new([0x01, 0xff].pack("C*"), :generic), and empty data
        // gives [].pack("C*").
        append(buf, String.format("BSON::Binary.new([%s].pack(\"C*\"), %s)", s.toString(), subtype));
    }
}
