package t3.utils.codegen.ruby;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

class RubyMinKeySerializer extends BaseValueSerializer {
    final RubySerializer root;

    RubyMinKeySerializer(RubySerializer root) {
        this.root = root;
    }

    @Override
    public void write(Object value, StringBuilder buf, FormatOptions opts) {
        root.addImport("bson");
        append(buf, "BSON::MinKey.new");
    }
}
