/*
 * Generates Java source from BSON and Java values. Each supported value type is registered to its
 * serializer, and the serializers call back into this class to register imports, break lines and
 * quote strings. The class also holds the shared quoting helper and the date formatter.
 */
package t3.utils.shell.document;

import com.mongodb.DBRef;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;
import org.bson.BsonDbPointer;
import org.bson.BsonNull;
import org.bson.BsonRegularExpression;
import org.bson.BsonTimestamp;
import org.bson.BsonUndefined;
import org.bson.Document;
import org.bson.types.Binary;
import org.bson.types.Code;
import org.bson.types.CodeWScope;
import org.bson.types.CodeWithScope;
import org.bson.types.Decimal128;
import org.bson.types.MaxKey;
import org.bson.types.MinKey;
import org.bson.types.ObjectId;
import org.bson.types.Symbol;

import t3.utils.codegen.AbstractMongoSerializer;
import t3.utils.export.format.context.ExportContext;
import app.utils.uuid.bson.FactoryRegistry;

public class MongoShellSerializer extends AbstractMongoSerializer {

	@SuppressWarnings("deprecation")
	public MongoShellSerializer(ExportContext context) {
		init(context);
		register(ArrayList.class, new ArrayListSerializer(this, this, FactoryRegistry.factoryFor(ArrayList.class)));
		register(Document.class, new DocumentSerializer(this, this, FactoryRegistry.factoryFor(Document.class)));
		register(Map.Entry.class, new MapEntrySerializer(this, this));
		register(DBRef.class, new DbRefSerializer(this, this));
		// DBRef and BsonDbPointer share one serializer, which turns both into the same
		// $db/$ref/$id form.
		register(BsonDbPointer.class, new DbRefSerializer(this, this));
		register(CodeWScope.class, new CodeWithScopeSerializer(this, this));
		// Both code-with-scope classes map to CodeWithScopeSerializer, which checks the value's
		// actual type.
		register(CodeWithScope.class, new CodeWithScopeSerializer(this, this));
		register(ObjectId.class, new ObjectIdSerializer(this));
		register(Pattern.class, new RegexSerializer(this));
		// Pattern and BsonRegularExpression both go to RegexSerializer, which emits a
		// BsonRegularExpression either way.
		register(BsonRegularExpression.class, new RegexSerializer(this));
		register(Date.class, new DateSerializer(this));
		register(BsonTimestamp.class, new BsonTimestampSerializer(this));
		register(Binary.class, new BinarySerializer(this));
		register(MaxKey.class, new MaxKeySerializer(this));
		register(MinKey.class, new MinKeySerializer(this));
		register(Symbol.class, new SymbolSerializer(this));
		register(Decimal128.class, new Decimal128Serializer(this));
		register(Integer.class, new IntegerSerializer(this));
		register(Long.class, new LongSerializer(this));
		register(String.class, new StringSerializer(this));
		register(Code.class, new CodeSerializer(this));
		register(Double.class, new DoubleSerializer(this));
		register(Boolean.class, new BooleanSerializer(this));
		register(BsonUndefined.class, new BsonUndefinedSerializer(this));
		register(BsonNull.class, new NullSerializer(this));
		// A null key is registered alongside BsonNull, so a plain Java null and a BSON null are
		// both handed to NullSerializer.
		register(null, new NullSerializer(this));
	}

	/**
	 * Wraps the text in double quotes after Java escaping, so a"b becomes "a\"b", ready to embed
	 * in generated source.
	 */
	public String quoteJava(String value) {
		return "\"" + StringEscapeUtils.escapeJava(value) + "\"";
	}

	/**
	 * This is a single static formatter shared by every instance. DateSerializer formats with it,
	 * and its pattern must stay identical to the one written into the generated parse call.
	 */
	static SimpleDateFormat dateFormat = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss.SSSZ");
}
