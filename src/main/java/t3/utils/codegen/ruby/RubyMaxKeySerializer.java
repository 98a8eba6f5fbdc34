package t3.utils.codegen.ruby;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

class RubyMaxKeySerializer extends BaseValueSerializer {
    final RubySerializer root;

    RubyMaxKeySerializer(RubySerializer root) {
        this.root = root;
    }

    @Override
    public void write(Object value, StringBuilder buf, FormatOptions opts) {
        root.addImport("bson");
        append(buf, "BSON::MaxKey.new");
    }
}
