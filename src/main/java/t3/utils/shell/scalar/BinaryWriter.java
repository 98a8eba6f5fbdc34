/*
 * Emits a Binary as "new Binary((byte) <type>, new byte[] { ... })", taking the subtype name from
 * BinaryTypeNames and writing the bytes as signed decimal literals.
 */
package t3.utils.shell.scalar;

import java.io.StringWriter;

import org.bson.types.Binary;

import t3.utils.BinaryTypeNames;
import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

class BinaryWriter extends BaseValueSerializer {

    final MongoJavaCodeGenerator generator;

    BinaryWriter(MongoJavaCodeGenerator generator) {
        super();
        this.generator = generator;
    }

    @Override
    public void write(Object value, StringBuilder sb, FormatOptions options) {
        Binary bin = (Binary) value;
        generator.addImport("org.bson.types.Binary");

        StringWriter str = new StringWriter();
        byte[] bytes = bin.getData();

        // The padding spaces are added only for non-empty data: bytes 1 and -1 give "new byte[] {
        // 1, -1 }", and no bytes give "new byte[] {}".
        if (bytes.length > 0) {
            str.write(" ");
        }
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                str.write(", ");
            }
            // Byte.toString gives signed values from -128 to 127, which are valid byte literals in
            // the emitted array without casts.
            str.write(Byte.toString(bytes[i]));
        }

        if (bytes.length > 0) {
            str.write(" ");
        }

        append(sb, "new Binary((byte) " + BinaryTypeNames.typeName(bin.getType()) + ", new byte[] {" + str.toString() + "})");
    }

}
