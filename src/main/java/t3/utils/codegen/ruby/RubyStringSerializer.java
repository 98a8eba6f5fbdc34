/*
 * Writes a String as a double-quoted Ruby literal through RubySerializer.quote, which also escapes
 * # so text such as #{x} is not interpolated.
 */
package t3.utils.codegen.ruby;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

class RubyStringSerializer extends BaseValueSerializer {
    final RubySerializer root;

    RubyStringSerializer(RubySerializer root) {
        this.root = root;
    }

    @Override
    public void write(Object value, StringBuilder buf, FormatOptions opts) {
        String data = (String) value;
        append(buf, RubySerializer.quote(data));
    }
}
