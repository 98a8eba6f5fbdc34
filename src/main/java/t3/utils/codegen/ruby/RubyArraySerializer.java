package t3.utils.codegen.ruby;

import app.utils.uuid.bson.WrapperFactory;
import t3.utils.export.format.serializer.SerializerConfig;

/**
 * Writes a list as a Ruby array, laid out like a hash.
 */
class RubyArraySerializer extends RubyDocumentSerializer {

    RubyArraySerializer(RubySerializer root, SerializerConfig config, WrapperFactory adapter) {
        super(root, config, adapter);
    }

    @Override
    String brackets() {
        return "[]";
    }
}
