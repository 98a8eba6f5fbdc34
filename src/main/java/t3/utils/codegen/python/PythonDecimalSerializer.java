/*
 * Writes a Decimal128 as a Python Decimal128 constructor call and registers its import.
 */
package t3.utils.codegen.python;

import org.bson.types.Decimal128;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

class PythonDecimalSerializer extends BaseValueSerializer {
    final PythonSerializer root;

    PythonDecimalSerializer(PythonSerializer root) {
        this.root = root;
    }

    @Override
    public void write(Object value, StringBuilder buf, FormatOptions opts) {
        Decimal128 decimal = (Decimal128) value;

        root.addImport("bson.decimal128.Decimal128");
        // The exact decimal text is passed as a string, so 1.10 becomes Decimal128("1.10") with
        // its trailing zero kept.
        append(buf, "Decimal128(" + root.quote(decimal.toString()) + ")");
    }
}
