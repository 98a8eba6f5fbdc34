package t3.utils.codegen.ruby;

import com.mongodb.DBRef;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang3.text.translate.CharSequenceTranslator;
import org.apache.commons.lang3.text.translate.JavaUnicodeEscaper;
import org.apache.commons.lang3.text.translate.LookupTranslator;
import org.bson.BsonDbPointer;
import org.bson.BsonNull;
import org.bson.BsonRegularExpression;
import org.bson.BsonTimestamp;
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

class RubySerializer extends AbstractMongoSerializer {
    @SuppressWarnings("unchecked")
    public RubySerializer(ExportContext ctx) {
        init(ctx);
        register(ArrayList.class, new RubyArraySerializer(this, this, FactoryRegistry.factoryFor(ArrayList.class)));
        register(Document.class, new RubyDocumentSerializer(this, this, FactoryRegistry.factoryFor(Document.class)));
        register(Map.Entry.class, new RubyEntrySerializer(this, this));
        register(DBRef.class, new RubyDbRefSerializer(this, this));
        register(BsonDbPointer.class, new RubyDbRefSerializer(this, this));
        register(CodeWScope.class, new RubyCodeWScopeSerializer(this, this));
        register(CodeWithScope.class, new RubyCodeWScopeSerializer(this, this));
        register(Pattern.class, new RubyRegexSerializer(this, this));
        register(BsonRegularExpression.class, new RubyRegexSerializer(this, this));
        register(ObjectId.class, new RubyObjectIdSerializer(this));
        register(Date.class, new RubyDateSerializer(this));
        register(BsonTimestamp.class, new RubyTimestampSerializer(this));
        register(Binary.class, new RubyBinarySerializer(this));
        register(MaxKey.class, new RubyMaxKeySerializer(this));
        register(MinKey.class, new RubyMinKeySerializer(this));
        register(Symbol.class, new RubySymbolSerializer(this));
        register(Decimal128.class, new RubyDecimalSerializer(this));

        register(Integer.class, new RubyIntegerSerializer(this));
        register(Long.class, new RubyLongSerializer(this));
        register(String.class, new RubyStringSerializer(this));
        register(Code.class, new RubyCodeSerializer(this));
        register(Double.class, new RubyDoubleSerializer(this));
        register(Boolean.class, new RubyBooleanSerializer(this));

        register(BsonNull.class, new RubyNullSerializer(this));
        register(null, new RubyNullSerializer(this));
    }

    private static final CharSequenceTranslator escaper = new LookupTranslator(
            new String[][]{
                    {"\"", "\\\""},
                    {"\\", "\\\\"},
                    {"#", "\\#"},
                    {"\u0007", "\\a"},
                    {"\b", "\\b"},
                    {"\t", "\\t"},
                    {"\n", "\\n"},
                    {"\u000B", "\\v"}, // Cannot use '\v' as it's not supported in Java
                    {"\f", "\\f"},
                    {"\r", "\\r"},
                    {"\u001B", "\\e"},
            }
    ).with(
            // Ruby takes a code point beyond the basic plane in the braced escape (u{1f600} after the
            // backslash), not as a surrogate pair.
            new JavaUnicodeEscaper(32, 127, false) {
                @Override
                protected String toUtf16Escape(int codePoint) {
                    return "\\u{" + Integer.toHexString(codePoint) + "}";
                }
            }
    );

    public static String symbol(String str) {
        if (str.matches("^[A-Za-z_][A-Za-z0-9_]*$")) return ":" + str;
        return quote(str);
    }

    public static String quote(String str) {
        return "\"" + escaper.translate(str) + "\"";
    }

    final static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
}
