/*
 * Writes the BSON max key as a MaxKey() call; the value carries no data, so only the import and
 * the fixed text are emitted.
 */
package t3.utils.codegen.python;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

class PythonMaxKeySerializer extends BaseValueSerializer {
    final PythonSerializer root;

    PythonMaxKeySerializer(PythonSerializer root) {
        this.root = root;
    }

    @Override
    public void write(Object value, StringBuilder buf, FormatOptions opts) {
        root.addImport("bson.max_key.MaxKey");

        append(buf, "MaxKey()");
    }
}
