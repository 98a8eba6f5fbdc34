/*
 * Sets up the registry of serializers that print BSON values as Java source. The constructor
 * initializes the base class with the export context and then maps each supported value class to a
 * serializer holding a back-reference to this formatter, through which serializers add imports,
 * references, line breaks and quoted strings. Containers, entries, references and scoped code also
 * receive this formatter as their SerializerConfig, so their nested values are dispatched back
 * through the same registry.
 */
package t3.utils.f.scalars;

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
import app.utils.uuid.bson.FactoryRegistry;
import t3.utils.export.format.context.ExportContext;

public class JavaBsonFormatter extends AbstractMongoSerializer {
    public JavaBsonFormatter(ExportContext context) {
        super();

        initialize(context);

        //containers
        register(ArrayList.class, new ListSerializer(this, this, FactoryRegistry.factoryFor(ArrayList.class)));
        register(Document.class, new DocumentSerializer(this, this, FactoryRegistry.factoryFor(Document.class)));

        //special objects
        register(Map.Entry.class, new EntrySerializer(this, this));
        register(DBRef.class, new DbRefSerializer(this, this));
        // DBRef and BsonDbPointer share one serializer type, as do the two scoped code classes and
        // Pattern with BsonRegularExpression.
        register(BsonDbPointer.class, new DbRefSerializer(this, this));

        //code
        register(CodeWScope.class, new CodeWithScopeSerializer(this, this));
        register(CodeWithScope.class, new CodeWithScopeSerializer(this, this));

        //base types
        register(ObjectId.class, new ObjectIdSerializer(this));
        register(Pattern.class, new RegexSerializer(this));
        register(BsonRegularExpression.class, new RegexSerializer(this));
        register(Date.class, new DateSerializer(this));
        register(BsonTimestamp.class, new TimestampSerializer(this));
        register(Binary.class, new BinarySerializer(this));
        register(MaxKey.class, new MaxKeySerializer(this));
        register(MinKey.class, new MinKeySerializer(this));
        register(Symbol.class, new SymbolSerializer(this));
        register(Decimal128.class, new DecimalSerializer(this));
        register(Integer.class, new IntegerSerializer(this));
        register(Long.class, new LongSerializer(this));
        register(String.class, new StringSerializer(this));
        register(Code.class, new CodeSerializer(this));
        register(Double.class, new DoubleSerializer(this));
        register(Boolean.class, new BooleanSerializer(this));
        register(BsonUndefined.class, new UndefinedSerializer(this));
        register(BsonNull.class, new NullSerializer(this));
        // A null key routes plain null values to the same output as BsonNull.
        register(null, new NullSerializer(this));
    }

    /**
     * Used by DateSerializer; its pattern matches the one written into the generated parse call,
     * so the date text round-trips.
     */
    static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");

    /**
     * Wraps text in double quotes after Java escaping, so a quote or newline inside becomes \" or
     * \n in the literal.
     */
    public String quote(final String source) {
        return "\"" + StringEscapeUtils.escapeJava(source) + "\"";
    }
}
