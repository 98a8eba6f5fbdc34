package t3.utils.codegen.python;

import app.utils.uuid.bson.WrapperFactory;
import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.SerializerConfig;

/**
 * Writes a list as a Python list, laid out like a document.
 */
class PythonArraySerializer extends PythonDocumentSerializer {

    PythonArraySerializer(PythonSerializer root, SerializerConfig config, WrapperFactory adapter) {
        super(root, config, adapter);
    }

    @Override
    String brackets(FormatOptions opts) {
        return "[]";
    }
}
