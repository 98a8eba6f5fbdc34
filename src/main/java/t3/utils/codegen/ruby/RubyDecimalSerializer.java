/*
 * Writes a Decimal128 as a BSON::Decimal128.new call on its quoted decimal text.
 */
package t3.utils.codegen.ruby;

import org.bson.types.Decimal128;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

class RubyDecimalSerializer extends BaseValueSerializer {
    final RubySerializer root;

    RubyDecimalSerializer(RubySerializer root) {
        this.root = root;
    }

    @Override
    public void write(Object value, StringBuilder buf, FormatOptions opts) {
        Decimal128 decimal = (Decimal128) value;
        root.addImport("bson");

        // The string form keeps the exact digits, so 1.10 is written as
        // BSON::Decimal128.new("1.10") with its trailing zero.
        append(buf, "BSON::Decimal128.new(" + RubySerializer.quote(decimal.toString()) + ")");
    }
}
