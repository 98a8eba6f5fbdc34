package t3.utils.codegen.python;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

/**
 * Writes a long as a bson Int64, so it is stored as a 64-bit integer whatever its size.
 */
class PythonLongSerializer extends BaseValueSerializer {
    final PythonSerializer root;

    PythonLongSerializer(PythonSerializer root) {
        this.root = root;
    }

    @Override
    public void write(Object value, StringBuilder buf, FormatOptions opts) {
        root.addImport("bson.int64.Int64");
        append(buf, "Int64(" + value + ")");
    }
}
