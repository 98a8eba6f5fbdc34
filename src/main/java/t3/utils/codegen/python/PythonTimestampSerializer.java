package t3.utils.codegen.python;

import org.bson.BsonTimestamp;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

class PythonTimestampSerializer extends BaseValueSerializer {
    final PythonSerializer root;

    PythonTimestampSerializer(PythonSerializer root) {
        this.root = root;
    }

    @Override
    public void write(Object value, StringBuilder buf, FormatOptions opts) {
        BsonTimestamp timestamp = (BsonTimestamp) value;
        root.addImport("bson.timestamp.Timestamp");
        append(buf, "Timestamp(" + timestamp.getTime() + ", " + timestamp.getInc() + ")");
    }
}
