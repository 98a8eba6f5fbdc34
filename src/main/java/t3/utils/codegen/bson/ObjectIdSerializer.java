/*
 * Writes an ObjectId as "new BsonObjectId(new ObjectId(...))" around its quoted hex string, from
 * which the generated code builds the id, and adds the MongoDB.Bson import.
 */
package t3.utils.codegen.bson;

import org.bson.types.ObjectId;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

class ObjectIdSerializer extends BaseValueSerializer
{
	final BsonSerializer generator;
	
	ObjectIdSerializer(BsonSerializer generator)
	{
		super();
		this.generator = generator;
	}

	@Override
	public void write(Object value, StringBuilder buffer, FormatOptions options)
	{
		ObjectId oid = (ObjectId)value;
		generator.addImport("MongoDB.Bson");
		appendText(buffer, "new BsonObjectId(new ObjectId(" + generator.quote(oid.toHexString()) + "))");
	}
}
