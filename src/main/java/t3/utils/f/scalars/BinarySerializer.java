/*
 * Emits Java source that rebuilds a BSON Binary value as a constructor call taking its subtype and
 * a byte-array literal, and registers the Binary import with the shared formatter.
 */
package t3.utils.f.scalars;

import java.io.StringWriter;

import org.bson.types.Binary;

import t3.utils.BinaryTypeNames;
import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

class BinarySerializer extends BaseValueSerializer {
    final JavaBsonFormatter registry;

    BinarySerializer(JavaBsonFormatter registry) {
        this.registry = registry;
    }

    @Override
    public void write(Object value, StringBuilder output, FormatOptions options) {
        Binary bin = (Binary) value;

        registry.addImport("org.bson.types.Binary");

        StringWriter writer = new StringWriter();

        byte[] data = bin.getData();
        // A space pads each side of the bytes only when there are some, so bytes 1 and -2 give
        // "new byte[] { 1, -2 }" and an empty array gives "new byte[] {}".
        if (data.length > 0) {
            writer.write(" ");
        }
        for(int i = 0; i < data.length; i++) {
            if(i > 0) {
                writer.write(", ");
            }
            // Byte.toString prints the signed decimal value, so every byte is already a valid Java
            // byte literal with no cast.
            writer.write(Byte.toString(data[i]));
        }

        if (data.length > 0) {
            writer.write(" ");
        }

        append(output, "new Binary((byte) " + BinaryTypeNames.toLiteral(bin.getType()) + ", new byte[] {" + writer.toString() + "})");
    }
}
