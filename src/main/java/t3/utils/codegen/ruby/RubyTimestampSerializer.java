package t3.utils.codegen.ruby;

import org.bson.BsonTimestamp;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

class RubyTimestampSerializer extends BaseValueSerializer {
    final RubySerializer root;

    RubyTimestampSerializer(RubySerializer root) {
        this.root = root;
    }

    @Override
    public void write(Object value, StringBuilder buf, FormatOptions opts) {
        BsonTimestamp timestamp = (BsonTimestamp) value;
        root.addImport("bson");
        append(buf, "BSON::Timestamp.new(" + timestamp.getTime() + ", " + timestamp.getInc() + ")");
    }
}
