package t3.utils.codegen.python;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

class PythonMinKeySerializer extends BaseValueSerializer {
    final PythonSerializer root;

    PythonMinKeySerializer(PythonSerializer root) {
        this.root = root;
    }

    @Override
    public void write(Object value, StringBuilder buf, FormatOptions opts) {
        root.addImport("bson.min_key.MinKey");
        append(buf, "MinKey()");
    }
}
