/*
 * Writes a Long as plain decimal digits, which Ruby integers take with no suffix or wrapper, so
 * 9007199254740993 prints unchanged.
 */
package t3.utils.codegen.ruby;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

class RubyLongSerializer extends BaseValueSerializer {
    final RubySerializer root;

    RubyLongSerializer(RubySerializer root) {
        this.root = root;
    }

    @Override
    public void write(Object value, StringBuilder buf, FormatOptions opts) {
        Long num = (Long) value;

        append(buf, Long.valueOf(num).toString());
    }
}
