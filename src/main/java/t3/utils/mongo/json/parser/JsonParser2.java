package t3.utils.mongo.json.parser;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.List;

import org.apache.commons.math3.util.Pair;
import org.bson.BsonArray;
import org.bson.BsonDocument;
import org.bson.BsonDocumentReader;
import org.bson.BsonInvalidOperationException;
import org.bson.Document;
import org.bson.UuidRepresentation;
import org.bson.codecs.DecoderContext;
import org.bson.codecs.BsonArrayCodec;
import org.bson.codecs.Codec;
import org.bson.codecs.DocumentCodec;
import org.bson.json.JsonReader;

import app.utils.document.ArrayField;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.uuid.DocumentConverter;
import t3.utils.parsing.JsonParseException;

/**
 * Reads the JSON the editors and query boxes take: MongoDB shell notation (unquoted names,
 * single quotes, ObjectId("..."), ISODate("..."), NumberLong(..), /regex/, ...) as well as
 * extended JSON, into the document tree the views show. A document may be written with or
 * without its outer braces ("a: 1, b: 2"). Errors carry the offset where reading stopped.
 */
public class JsonParser2 {

    /** The text the user gave, for the line and column of an error. */
    private String source = "";

    private static volatile Codec<Document> CODEC = new DocumentCodec().withUuidRepresentation(UuidRepresentation.STANDARD);

    /** Reads UUIDs in the encoding of the settings from now on (at start and when they change). */
    public static void configure(t3.utils.properties.AppSettings settings) {
        CODEC = new DocumentCodec().withUuidRepresentation(
                app.utils.uuid.DocumentSerializer.representationOf(settings.uuidRepresentation()));
    }

    /** True when the first non-blank character opens a document. */
    public boolean isObjectStart(String text) {
        return text != null && text.stripLeading().startsWith("{");
    }

    /**
     * A document, or the fields of one without braces, as a field tree keyed by _id. Empty text
     * is an empty document unless rejectEmpty is set.
     */
    public DocumentField parseFields(String text, boolean rejectEmpty) throws JsonParseException {
        return toRoot(parseDocument(text, rejectEmpty, true));
    }

    /**
     * A document typed in the editor. With allowFieldList the braces may be left out; with
     * keyed the result is keyed by _id so it can stand for a stored document.
     */
    public DocumentField parseDocumentFields(String text, boolean rejectEmpty, boolean allowFieldList, boolean keyed)
            throws JsonParseException {
        DocumentField root = toRoot(parseDocument(text, rejectEmpty, allowFieldList));
        if (!keyed)
            root.setKeyName("");
        return root;
    }

    /** Checks that the text is one whole document in braces; nothing is returned. */
    public void parseStrict(String text, boolean rejectEmpty) throws JsonParseException {
        parseDocument(text, rejectEmpty, false);
    }

    /**
     * Any JSON value: a document gives a DocumentField, an array an ArrayField, anything else a
     * plain field holding the value.
     */
    public DocumentField2 parse(String text, boolean rejectEmpty) throws JsonParseException {
        source = text == null ? "" : text;
        String t = text == null ? "" : text.strip();
        if (t.isEmpty()) {
            if (rejectEmpty)
                throw new JsonParseException("Empty input", 0, source);
            return new DocumentField();
        }
        if (t.startsWith("{"))
            return parseFields(text, rejectEmpty);
        String prefix = "{\"v\": ";
        Object value = decode(prefix + text + "\n}", prefix.length()).get("v");
        if (value instanceof List)
            return DocumentConverter.toArrayField((List) value);
        return new DocumentField2("", DocumentConverter.fieldTypeOf(value), value);
    }

    /**
     * The text as a Document. Text that does not start with a brace is read as the fields of a
     * document when allowFieldList is set.
     */
    public Document parseDocument(String text, boolean rejectEmpty, boolean allowFieldList) throws JsonParseException {
        source = text == null ? "" : text;
        String t = text == null ? "" : text.strip();
        if (t.isEmpty()) {
            if (rejectEmpty)
                throw new JsonParseException("Empty input", 0, source);
            return new Document();
        }
        if (t.startsWith("{")) {
            int leading = text.indexOf('{');
            int end = t.lastIndexOf('}');
            if (end != t.length() - 1)
                throw new JsonParseException("Unexpected text after the closing brace", text.indexOf(t) + end + 1, source);
            return decode(text, 0, leading);
        }
        if (!allowFieldList)
            throw new JsonParseException("A document must start with '{'", text.indexOf(t.charAt(0)), source);
        return decode("{" + text + "\n}", 1);
    }

    private Document decode(String json, int shift) throws JsonParseException {
        return decode(json, shift, 0);
    }

    /** Built as a document root from the start, so every field down the tree knows its record. */
    private static DocumentField toRoot(Document document) {
        return DocumentConverter.toRootField(document);
    }

    /**
     * Reads through a counting reader so that, when the driver's JSON reader gives up, the
     * position it had read to can be reported (shift is the length of any text added in front
     * of the user's text).
     */
    private Document decode(String json, int shift, int minimum) throws JsonParseException {
        CountingReader counter = new CountingReader(json);
        try (JsonReader reader = new JsonReader(counter)) {
            return CODEC.decode(reader, DecoderContext.builder().build());
        } catch (org.bson.json.JsonParseException | BsonInvalidOperationException | IllegalArgumentException e) {
            int position = Math.max(minimum, Math.min(counter.position, json.length()) - shift - 1);
            throw new JsonParseException(cleanMessage(e.getMessage()), Math.max(position, 0), source);
        }
    }

    private static String cleanMessage(String message) {
        if (message == null || message.isBlank())
            return "Invalid JSON";
        return message.replace("JSON reader", "Parser");
    }

    /** Counts the characters the JSON reader has taken. */
    private static final class CountingReader extends Reader {
        private final StringReader in;
        int position;

        CountingReader(String text) {
            this.in = new StringReader(text);
        }

        @Override
        public int read(char[] buf, int off, int len) throws IOException {
            int n = in.read(buf, off, len);
            if (n > 0)
                position += n;
            return n;
        }

        @Override
        public int read() throws IOException {
            int c = in.read();
            if (c >= 0)
                position++;
            return c;
        }

        @Override
        public void close() {
            in.close();
        }
    }

    /**
     * The array that starts at offset in text (after blanks), with the position just after it;
     * when something else starts there the position is offset and the array null. Shell output
     * is read this way, one printed value after the other.
     */
    public Pair<Integer, ArrayField> parseArray(String text, int offset, boolean rejectEmpty) throws JsonParseException {
        int start = valueStart(text, offset, '[', rejectEmpty);
        if (start < 0)
            return new Pair<>(offset, null);
        CountingReader counter = new CountingReader(text.substring(start));
        try (JsonReader reader = new JsonReader(counter)) {
            BsonArray array = new BsonArrayCodec().decode(reader, DecoderContext.builder().build());
            Document wrapper = CODEC.decode(new BsonDocumentReader(new BsonDocument("v", array)), DecoderContext.builder().build());
            return new Pair<>(start + counter.position, DocumentConverter.toArrayField((List) wrapper.get("v")));
        } catch (org.bson.json.JsonParseException | BsonInvalidOperationException | IllegalArgumentException e) {
            throw new JsonParseException(cleanMessage(e.getMessage()), start + Math.max(counter.position - 1, 0), source);
        }
    }

    /** Like parseArray(String, int, boolean) for the document that starts at offset. */
    public Pair<Integer, DocumentField> parseDocument(String text, int offset, boolean rejectEmpty) throws JsonParseException {
        int start = valueStart(text, offset, '{', rejectEmpty);
        if (start < 0)
            return new Pair<>(offset, null);
        CountingReader counter = new CountingReader(text.substring(start));
        try (JsonReader reader = new JsonReader(counter)) {
            Document document = CODEC.decode(reader, DecoderContext.builder().build());
            return new Pair<>(start + counter.position, toRoot(document));
        } catch (org.bson.json.JsonParseException | BsonInvalidOperationException | IllegalArgumentException e) {
            throw new JsonParseException(cleanMessage(e.getMessage()), start + Math.max(counter.position - 1, 0), source);
        }
    }

    /**
     * Where the value opened by open starts, skipping blanks from offset; -1 when another
     * character or the end comes first (the end is an error with rejectEmpty).
     */
    private int valueStart(String text, int offset, char open, boolean rejectEmpty) throws JsonParseException {
        source = text == null ? "" : text;
        int i = offset;
        while (i < source.length() && Character.isWhitespace(source.charAt(i)))
            i++;
        if (i >= source.length()) {
            if (rejectEmpty)
                throw new JsonParseException("Empty input", offset, source);
            return -1;
        }
        return source.charAt(i) == open ? i : -1;
    }

    /** Arrays are read the same way documents are; used for pipelines. */
    public ArrayField parseArray(String text) throws JsonParseException {
        source = text == null ? "" : text;
        String prefix = "{\"v\": ";
        Object value = decode(prefix + text + "\n}", prefix.length()).get("v");
        if (!(value instanceof List))
            throw new JsonParseException("An array must start with '['", 0, source);
        return DocumentConverter.toArrayField((List) value);
    }
}
