package t3.utils.uuid.writer.value;

import java.util.Map;

import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;

import t3.utils.FormatOptions;
import t3.utils.ad.settings.ShellSettings;
import t3.utils.export.format.context.ExportContext;
import t3.utils.export.format.serializer.SerializerConfig;

/**
 * Writes values as mongo shell text (ObjectId("..."), ISODate("..."), NumberLong(...)), the way
 * the shell prints them, through the driver's shell JSON mode. Documents are spread over lines;
 * every line after the first starts at the writer's current indentation, so a document lines up
 * with the code around it.
 */
public final class Serializer extends SerializerConfig {

    /** The key a single value is wrapped in, so the driver writes it in shell form. */
    private static final String WRAPPER_KEY = "v";

    private final ExportContext writer;

    private Serializer(ExportContext writer) {
        this.writer = writer;
    }

    public static Serializer create(ExportContext writer) {
        return new Serializer(writer);
    }

    @Override
    public void write(Object value, StringBuilder buffer, FormatOptions options) {
        if (value instanceof Map) {
            Document document = value instanceof Document ? (Document) value : new Document((Map<String, Object>) value);
            writer.appendText(buffer, document.toJson(settings(true)));
        } else {
            // {"v": <value>} with the wrapper's braces and key cut away.
            String json = new Document(WRAPPER_KEY, value).toJson(settings(false));
            int start = json.indexOf(':') + 1;
            writer.appendText(buffer, json.substring(start, json.lastIndexOf('}')).trim());
        }
    }

    private JsonWriterSettings settings(boolean indent) {
        return JsonWriterSettings.builder()
                .outputMode(JsonMode.SHELL)
                .indent(indent)
                .indentCharacters(" ".repeat(ShellSettings.getInstance().getIndentSize()))
                .newLineCharacters(writer.getNewline() + writer.getIndent())
                .build();
    }
}
