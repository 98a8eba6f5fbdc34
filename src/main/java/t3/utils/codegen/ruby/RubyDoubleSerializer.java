/*
 * Writes a Double as a Ruby float literal or as one of Ruby's Float constants.
 */
package t3.utils.codegen.ruby;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

class RubyDoubleSerializer extends BaseValueSerializer {
    final RubySerializer root;

    RubyDoubleSerializer(RubySerializer root) {
        this.root = root;
    }

    @Override
    public void write(Object value, StringBuilder buf, FormatOptions opts) {
        Double num = (Double) value;

        // Double.toString would give NaN or Infinity, which Ruby would read as undefined
        // constants, so these values map to Float::NAN and to a signed Float::INFINITY.
        if (num.isNaN()) {
            append(buf, "Float::NAN");
        } else if (num.isInfinite()) {
            append(buf, num > 0 ? "Float::INFINITY" : "-Float::INFINITY");
        } else {
            append(buf, num.toString());
        }
    }
}
