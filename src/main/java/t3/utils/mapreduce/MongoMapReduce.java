/*
 * Builds and launches MongoDB mapReduce commands and checks the scripts and options that feed
 * them. runMapReduce wraps a run in a MapReduceJob and hands it to AsyncTasks together with a
 * CallbackTask that reports to the listener. buildMapReduceCommand turns the options map into the
 * command document. previewMap reuses runMapReduce with a rewritten map function, a stub reduce
 * and inline output so the emitted pairs can be shown. The remaining methods parse or format
 * option scripts, validate function code and JSON, and ask collStats whether a collection is
 * sharded.
 */
package t3.utils.mapreduce;

import java.util.Collections;
import java.util.Map;
import java.util.function.Function;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.utils.DocumentFormatter;
import t3.utils.mongo.CommandResults;
import app.utils.connman.Connection2;
import t3.utils.connman.version.ServerVersion;
import t3.utils.parsing.JsonParseException;
import app.utils.uuid.DocumentConverter;
import app.utils.uuid.async.AsyncTasks;
import t3.utils.mongo.json.parser.JsonParser2;
import t3.utils.uuid.script.parser.ScriptParser;

public class MongoMapReduce implements MapReduceService {
    /**
     * While this flag is true, each validate*Function method returns null at once without parsing
     * the code.
     */
    private static boolean skipValidation = true;

    @Override
    public void runMapReduce(final Connection2 db, final String database, final String collection, final String mapFunction, final String reduceFunction, final Map options, final MapReduceListener listener) {
        // A null options map becomes an empty immutable map; with it buildMapReduceCommand would
        // reject the call for lacking an outAction.
        final Map<String, Object> mrOptions = (options != null) ? (Map<String, Object>)options : Collections.emptyMap();
        final MapReduceJob mrJob = new MapReduceJob(this, collection, mapFunction, reduceFunction, mrOptions, db, database, listener);
        AsyncTasks.startTask(mrJob, null, new CallbackTask(this, listener));
    }

    /**
     * Builds the command document from the options map, which must not be null; option problems
     * are reported as IllegalArgumentException. Keys read are outAction, out, db, sharded,
     * nonAtomic, query, finalize, sort, scope and limit.
     */
    static Document buildMapReduceCommand(final String collection, final String mapFunction, final String reduceFunction, final Map options) {
        // Turns an option's text into a Document by parsing it as JSON fields; a parse failure
        // becomes an IllegalArgumentException carrying the parser's message.
        Function<String, Document> fieldToDocument = (Function<String, Document>)(key -> {
            try {
                final String json = options.get(key).toString();
                return DocumentConverter.toDocument(new JsonParser2().parseFields(json, false));
            }
            catch (JsonParseException exc) {
                throw new IllegalArgumentException(exc.getMessage());
            }
        });
        // mapReduce goes in first because MongoDB takes the command name from the first key, and
        // Document keeps insertion order.
        final Document result = new Document("mapReduce", collection);
        result.put("map", mapFunction);
        result.put("reduce", reduceFunction);
        final Document outMR = new Document();
        final OutputAction action = (OutputAction) options.get("outAction");
        if (action == null) {
            throw new IllegalArgumentException("Output action must be specified: inline, merge, reduce, replace");
        }
        // With INLINE the out document is just {inline: 1}; out, db, sharded and nonAtomic are not
        // read.
        if (action == OutputAction.INLINE) {
            outMR.put("inline", 1);
        }
        else {
            final String output = (String)options.get("out");
            if (output == null || output.isEmpty()) {
                throw new IllegalArgumentException("Output collection must be specified");
            }
            // The action's key names the output mode, e.g. MERGE with out "totals" and db "stats"
            // gives {merge: "totals", db: "stats"}.
            outMR.put(action.toString(), output);
            if (options.containsKey("db")) {
                outMR.put("db", options.get("db").toString());
            }
            // sharded and nonAtomic are copied only for merge and reduce and only when present, so
            // REPLACE never carries them.
            if (action == OutputAction.MERGE || action == OutputAction.REDUCE) {
                final Boolean sharded = (Boolean)options.get("sharded");
                if (sharded != null) {
                    outMR.put("sharded", sharded);
                }
                final Boolean nonAtomic = (Boolean)options.get("nonAtomic");
                if (nonAtomic != null) {
                    outMR.put("nonAtomic", nonAtomic);
                }
            }
        }
        result.put("out", outMR);
        if (options.containsKey("query")) {
            result.put("query", fieldToDocument.apply("query"));
        }
        if (options.containsKey("finalize")) {
            result.put("finalize", options.get("finalize").toString());
        }
        if (options.containsKey("sort")) {
            result.put("sort", fieldToDocument.apply("sort"));
        }
        if (options.containsKey("scope")) {
            result.put("scope", fieldToDocument.apply("scope"));
        }
        // limit may be an Integer or any value whose text Integer.decode accepts, so "25" gives
        // 25, "0x10" gives 16 and "010" gives 8; zero or negative values are rejected.
        if (options.containsKey("limit")) {
            int limit;
            try {
                limit = (Integer) options.get("limit");
            }
            catch (final ClassCastException castError) {
                // the limit may also be given as text
                try {
                    limit = Integer.decode(options.get("limit").toString());
                }
                catch (final NumberFormatException formatError) {
                    throw new IllegalArgumentException("Invalid 'limit' object");
                }
            }
            if (limit <= 0) {
                throw new IllegalArgumentException("Limit must be positive");
            }
            result.put("limit", limit);
        }
        return result;
    }

    @Override
    public void previewMap(final Connection2 db, final String database, final String collection, final String mapFunction, final Map options, final MapReduceListener listener, final boolean sourceCollection) {
        // Preview needs server 3.2 or later; on older servers a fatal error is shown and nothing
        // runs.
        if (!db.isAtLeast(ServerVersion.of(3, 2))) {
            listener.showError(new Exception("map() preview is not supported for MongoDB versions < 3.2."), true);
            return;
        }
        try {
            // The caller's options map is changed in place, so it must be mutable; an immutable
            // map can make these calls throw, which the catch below shows as a fatal error.
            options.remove("finalize");
            options.remove("reduce");
            options.remove("out");
            options.put("outAction", OutputAction.INLINE);
            // emit is wrapped so that each emitted pair is kept along with its source document
            final String previewMap = MapFunctionWrapper.wrapFunction(mapFunction, "var _____original_emit_MC_preview = emit;var _____id_MC_preview = this._id;var _____doc_MC_preview = this;emit = function (key, value) {_____original_emit_MC_preview({_id: _____id_MC_preview,source_document:_____doc_MC_preview,key:key,value:value,uuid:Math.random()}, {});};\n", "\nemit = _____original_emit_MC_preview;");
            // Each emitted key carries its own Math.random() value, so keys practically never
            // repeat and pairs reach the output one by one; the stub reduce only has to return an
            // empty object.
            final String reduceFunction = "function (key, values) { return {}; }";
            options.put("map", previewMap);
            options.put("reduce", reduceFunction);
            // Results reach the caller's listener through a PreviewListener built with the
            // sourceCollection flag.
            this.runMapReduce(db, database, collection, previewMap, reduceFunction, options, new PreviewListener(this, listener, sourceCollection));
        }
        catch (Exception exc) {
            Logger.error(exc);
            listener.showError(exc, true);
        }
    }

    /**
     * Delegates to OptionsFormatter with a fresh ScriptOptionsParser to render the options as
     * script text.
     */
    @Override
    public String buildOptionsScript(final Map previous, final Map current) {
        return new OptionsFormatter(new ScriptOptionsParser()).toScript(previous, current);
    }

    /**
     * Delegates to ScriptOptionsParser.parseOptions.
     */
    @Override
    public Map parseOptionsScript(final String options) {
        return ScriptOptionsParser.parseOptions(options);
    }

    /**
     * Returns null for acceptable code and a message otherwise; when checked, a map function must
     * parse and declare no parameters.
     */
    @Override
    public String validateMapFunction(final String code) {
        if (MongoMapReduce.skipValidation) {
            return null;
        }
        final ScriptParser parser = new ScriptParser(code);
        if (!parser.isValid()) {
            return "Invalid map function: " + String.join(", ", parser.getErrors());
        }
        if (!parser.getParameters().isEmpty()) {
            return "map function should expect no arguments";
        }
        return null;
    }

    /**
     * When checked, a reduce function must parse and declare exactly two parameters, key and
     * values.
     */
    @Override
    public String validateReduceFunction(final String code) {
        if (MongoMapReduce.skipValidation) {
            return null;
        }
        final ScriptParser parser = new ScriptParser(code);
        if (!parser.isValid()) {
            return "Invalid reduce function: " + String.join(", ", parser.getErrors());
        }
        if (parser.getParameters().size() != 2) {
            return "reduce function should expect 2 arguments: 'key' & 'values'";
        }
        return null;
    }

    /**
     * When checked, a finalize function must parse and declare exactly two parameters.
     */
    @Override
    public String validateFinalizeFunction(final String code) {
        if (MongoMapReduce.skipValidation) {
            return null;
        }
        final ScriptParser parser = new ScriptParser(code);
        if (!parser.isValid()) {
            return "Invalid finalize() function: " + String.join(", ", parser.getErrors());
        }
        if (parser.getParameters().size() != 2) {
            return "Invalid finalize() function: Should expect two arguments.";
        }
        return null;
    }

    /**
     * Only checks that the text parses as JSON and discards the result; returns null on success,
     * otherwise the parser's message or "Parsing error" when it has none.
     */
    @Override
    public String validateOptionsJson(final String options) {
        try {
            new JsonParser2().parse(options, false);
        }
        catch (JsonParseException exc) {
            final String message = exc.getMessage();
            return (message == null) ? "Parsing error" : message;
        }
        return null;
    }

    /**
     * Runs collStats on the collection: true only when the command succeeds and reports sharded as
     * true, false when the field is absent, and an IllegalStateException with the formatted reply
     * when the command fails.
     */
    final boolean isSharded(final Connection2 db, final String database, final String collection) {
        final Document cmdCollStats = new Document("collStats", collection);
        final Document res = db.getDatabase(database).runCommand(cmdCollStats);
        if (CommandResults.isOk(res)) {
            return res.containsKey("sharded") && res.getBoolean("sharded").booleanValue();
        }
        throw new IllegalStateException("Cannot query collStats for checking sharded. Command result: " + DocumentFormatter.format(res));
    }
}
