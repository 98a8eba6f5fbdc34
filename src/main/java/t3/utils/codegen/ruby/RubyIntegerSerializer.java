package t3.utils.codegen.ruby;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

class RubyIntegerSerializer extends BaseValueSerializer {
    final RubySerializer root;

    RubyIntegerSerializer(RubySerializer root) {
        this.root = root;
    }

    @Override
    public void write(Object value, StringBuilder buf, FormatOptions opts) {
        append(buf, ((Integer) value).toString());
    }
}
