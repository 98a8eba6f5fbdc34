package t3.utils.codegen.ruby;

import java.util.ArrayList;
import java.util.Map;
import java.util.function.Function;

import org.bson.Document;

import t3.utils.LicenseFeature;
import t3.utils.codegen.ProgramGenerator;
import t3.utils.export.format.context.ExportContext;
import t3.utils.export.format.serializer.SerializerConfig;
import t3.utils.query.model.AggregateQuery;
import t3.utils.query.model.FindQuery;
import t3.utils.query.model.PagedQuery;

/**
 * Builds a Ruby script that runs a find or aggregate query through the Ruby driver and prints
 * each result document as JSON.
 */
public class RubyGenerator extends ProgramGenerator {

    private static final String HEADER = "# Requires the MongoDB Ruby Driver\n"
            + "# https://www.mongodb.com/docs/ruby-driver/current/\n\n";

    /** The Ruby driver's names of the aggregate options the server takes in camel case. */
    private static final Map<String, String> AGGREGATE_OPTION_NAMES = Map.of(
            "allowDiskUse", "allow_disk_use",
            "batchSize", "batch_size",
            "maxTimeMS", "max_time_ms",
            "bypassDocumentValidation", "bypass_document_validation",
            "collation", "collation",
            "hint", "hint");

    @Override
    public String getName() {
        return "Ruby";
    }

    @Override
    public LicenseFeature getAppFeature() {
        return LicenseFeature.QUERY_CODE_GENERATION_JAVA;
    }

    @Override
    protected SerializerConfig createSerializer(ExportContext ctx) {
        return new RubySerializer(ctx);
    }

    @Override
    protected String formatDocumentQuery(FindQuery query) {
        return wrapScript(query, () -> {
            writeAssignment("query", query.getFilter() == null ? new Document() : query.getFilter());
            writeCall("find", "query", findOptions(query, "allow_disk_use"));
        });
    }

    @Override
    protected String formatAggregateQuery(AggregateQuery query) {
        return wrapScript(query, () -> {
            writeAssignment("pipeline", new ArrayList<>(query.getPipeline()));
            Document options = new Document();
            for (Map.Entry<String, Object> option : aggregateOptions(query).entrySet()) {
                options.put(AGGREGATE_OPTION_NAMES.get(option.getKey()), option.getValue());
            }
            writeCall("aggregate", "pipeline", options);
        });
    }

    /**
     * The require lines can only be written after the body, because the serializers add the
     * libraries they need while the values are written.
     */
    private String wrapScript(PagedQuery query, Runnable body) {
        writeLine("client = Mongo::Client.new([ \"localhost:27017\" ], :database => "
                + RubySerializer.quote(query.getDatabaseName()) + ")");
        writeLine("collection = client[" + RubySerializer.quote(query.getCollectionName()) + "]");
        newLine();
        writeHeader("#");
        newLine();
        body.run();
        String script = takeOutput();
        String requires = mapImports((Function<String, String>) (String name) -> "require '" + name + "'");
        return HEADER + "require 'mongo'" + getNewline() + requires + getNewline() + script;
    }

    private void writeAssignment(String variable, Object value) {
        write(variable + " = ");
        writeValue(value);
        writeLine("");
    }

    /** Writes the options hash when any option is set, then the call and a loop over its result. */
    private void writeCall(String method, String argument, Document options) {
        String arguments = argument;
        if (!options.isEmpty()) {
            writeAssignment("options", options);
            arguments += ", options";
        }
        newLine();
        writeLine("result = collection." + method + "(" + arguments + ")");
        write("result.each do |document|");
        indent();
        newLine();
        write("puts document.to_json");
        outdent();
        newLine();
        writeLine("end");
        writeLine("client.close");
    }
}
