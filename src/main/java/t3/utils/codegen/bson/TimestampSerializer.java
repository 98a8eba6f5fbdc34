/*
 * Writes a BsonTimestamp as "new BsonTimestamp(time, inc)" with both ints as literals, adding the
 * MongoDB.Bson import. Any other value is logged as a warning and nothing is written.
 */
package t3.utils.codegen.bson;

import org.bson.BsonTimestamp;
import org.pmw.tinylog.Logger;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

class TimestampSerializer extends BaseValueSerializer
{
	final BsonSerializer generator;
	
	TimestampSerializer(BsonSerializer generator)
	{
		super();
		this.generator = generator;
	}

	@Override
	public void write(Object value, StringBuilder buffer, FormatOptions options)
	{
		if (value instanceof BsonTimestamp)
		{
			BsonTimestamp timestamp = (BsonTimestamp)value;
			int time = timestamp.getTime();
			int inc = timestamp.getInc();
			
			generator.addImport("MongoDB.Bson");
			// Time 100 and increment 3 give "new BsonTimestamp(100, 3)".
			appendText(buffer, "new BsonTimestamp(" + time + ", " + inc + ")");
		}		
		else
			Logger.warn("Invalid timestamp serialization: " + value);
	}
}
