package t3.utils.codegen.python;

import app.utils.uuid.bson.WrapperFactory;
import t3.utils.FormatOptions;
import t3.utils.codegen.CollectionSerializer;
import t3.utils.export.format.serializer.SerializerConfig;

/**
 * Writes a document as a dict, one entry per line one level deeper; an empty one stays "{}".
 * Under SORT_CLAUSE it is a list of (key, direction) tuples instead, as PyMongo takes a sort.
 */
class PythonDocumentSerializer extends CollectionSerializer {
    final PythonSerializer root;

    PythonDocumentSerializer(PythonSerializer root, SerializerConfig config, WrapperFactory adapter) {
        super(root, config, adapter);
        this.root = root;
    }

    /** The opening and closing bracket for the value. */
    String brackets(FormatOptions opts) {
        return opts == FormatOptions.SORT_CLAUSE ? "[]" : "{}";
    }

    @Override
    public void write(Object value, StringBuilder buf, FormatOptions opts) {
        String brackets = brackets(opts);
        writeLines(value, buf, opts, brackets.substring(0, 1), brackets.substring(1));
    }
}
