package t3.utils.f.mongo;

import org.bson.types.Code;
import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

/**
 * Writes JavaScript code as a Code object holding the code text.
 */
class CodeSerializer extends BaseValueSerializer
{
    final MongoSerializer owner;

    CodeSerializer(MongoSerializer owner) {
        this.owner = owner;
    }

    @Override
    public void write(Object item, StringBuilder buff, FormatOptions sink)
    {
        Code value = (Code) item;
        owner.addImport("Code");
        append(buff, "new Code(" + owner.quote(value.getCode()) + ")");
    }

}
