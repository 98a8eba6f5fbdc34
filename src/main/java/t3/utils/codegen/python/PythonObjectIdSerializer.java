package t3.utils.codegen.python;

import org.bson.types.ObjectId;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

class PythonObjectIdSerializer extends BaseValueSerializer {
    final PythonSerializer root;

    PythonObjectIdSerializer(PythonSerializer root) {
        this.root = root;
    }

    @Override
    public void write(Object value, StringBuilder buf, FormatOptions opts) {
        root.addImport("bson.objectid.ObjectId");
        append(buf, "ObjectId(" + root.quote(((ObjectId) value).toHexString()) + ")");
    }
}
