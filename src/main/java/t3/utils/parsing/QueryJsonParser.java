package t3.utils.parsing;

import java.util.List;

import org.bson.Document;

import t3.utils.mongo.json.parser.JsonParser2;

/**
 * The query, projection, sort and update boxes of a collection tab: shell JSON, with or without
 * the outer braces, where empty text means "nothing given".
 */
public final class QueryJsonParser {

    private QueryJsonParser() {
    }

    /** Empty or blank text gives an empty document. */
    public static Document parseQuery(String text) throws JsonParseException {
        return new JsonParser2().parseDocument(text, false, true);
    }

    /**
     * An update document; with allowPipeline an array of stages is accepted too and comes back
     * as {updatePipe: [...]}, the form the pipeline update reads. Empty text gives null.
     */
    public static Document parseUpdate(String text, boolean allowPipeline) throws JsonParseException {
        if (text == null || text.isBlank())
            return null;
        if (allowPipeline && text.strip().startsWith("[")) {
            String prefix = "{\"updatePipe\": ";
            Document wrapped = new JsonParser2().parseDocument(prefix + text + "\n}", true, false);
            if (!(wrapped.get("updatePipe") instanceof List))
                throw new JsonParseException("An update pipeline must be an array of stages", 0);
            return wrapped;
        }
        return new JsonParser2().parseDocument(text, true, true);
    }
}
