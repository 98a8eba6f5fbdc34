package t3.utils.codegen.python;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

class PythonNullSerializer extends BaseValueSerializer {
    final PythonSerializer root;

    PythonNullSerializer(PythonSerializer root) {
        this.root = root;
    }

    @Override
    public void write(Object value, StringBuilder buf, FormatOptions opts) {
        append(buf, "None");
    }
}
