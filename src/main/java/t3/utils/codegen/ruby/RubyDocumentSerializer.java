package t3.utils.codegen.ruby;

import app.utils.uuid.bson.WrapperFactory;
import t3.utils.FormatOptions;
import t3.utils.codegen.CollectionSerializer;
import t3.utils.export.format.serializer.SerializerConfig;

/**
 * Writes a document as a hash, one key => value entry per line one level deeper; an empty one
 * stays "{}".
 */
class RubyDocumentSerializer extends CollectionSerializer {
    final RubySerializer root;

    RubyDocumentSerializer(RubySerializer root, SerializerConfig config, WrapperFactory adapter) {
        super(root, config, adapter);
        this.root = root;
    }

    /** The opening and closing bracket. */
    String brackets() {
        return "{}";
    }

    @Override
    public void write(Object value, StringBuilder buf, FormatOptions opts) {
        String brackets = brackets();
        writeLines(value, buf, opts, brackets.substring(0, 1), brackets.substring(1));
    }
}
