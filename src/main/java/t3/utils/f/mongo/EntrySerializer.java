package t3.utils.f.mongo;

import java.util.Map;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.SerializerConfig;
import t3.utils.format.CompositeValueSerializer;

/**
 * Writes a document field as a quoted key, a colon and the value, which goes back through the
 * serializer of its own type.
 */
class EntrySerializer extends CompositeValueSerializer
{
    final MongoSerializer owner;

    public EntrySerializer(MongoSerializer owner, SerializerConfig options) {
        super(owner, options);
        this.owner = owner;
    }

    @Override
    public void write(Object item, StringBuilder buff, FormatOptions sink)
    {
        Map.Entry entry = (Map.Entry) item;
        append(buff, owner.quote(String.valueOf(entry.getKey())) + ": ");
        writeValue(entry.getValue(), buff, sink);
    }

}
