/*
 * Writes a BsonTimestamp as a new BSONTimestamp(time, inc) call and registers that class's import.
 * Any other type only logs a warning.
 */
package t3.utils.shell.scalar;

import org.bson.BsonTimestamp;
import org.pmw.tinylog.Logger;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

class BsonTimestampSerializer extends BaseValueSerializer {
	final MongoJavaCodeGenerator owner;

	BsonTimestampSerializer(MongoJavaCodeGenerator owner) {
		this.owner = owner;
	}


	@Override
	public void write(Object value, StringBuilder buffer, FormatOptions options) {
		if(value instanceof BsonTimestamp) {
			BsonTimestamp timestamp = (BsonTimestamp)value;
			int time = timestamp.getTime();
			int count = timestamp.getInc();
		    owner.addImport("org.bson.types.BSONTimestamp");
		    // The seconds value and the increment are written positionally as int literals, so
		    // time 100 with inc 3 gives new BSONTimestamp(100, 3).
		    append(buffer, "new BSONTimestamp(" + time + ", " + count + ")");
		} else {
			Logger.warn("Invalid timestamp serialization: " + value);
		}
	}
}
