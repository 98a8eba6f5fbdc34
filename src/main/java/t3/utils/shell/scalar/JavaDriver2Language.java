/*
 * Generates a complete Java program for the 2.x MongoDB driver that runs a find or aggregate query
 * and prints each result document. Both query kinds go through wrapInProgram, which writes the
 * class, the main method, the client setup and the try/finally/catch scaffolding, and runs a
 * query-specific body passed as a Runnable. That body writes the variable declarations, the cursor
 * call and a loop over the cursor. createSerializer supplies a MongoJavaCodeGenerator, whose
 * writers turn BSON values into Java expressions. Imports and thrown-exception references
 * collected during writing are emitted only after the whole body exists.
 */
package t3.utils.shell.scalar;

import com.mongodb.AggregationOptions;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.bson.BsonDocument;
import org.bson.BsonString;
import org.bson.BsonValue;
import org.bson.Document;

import t3.utils.DocumentConverter;
import t3.utils.LicenseFeature;
import t3.utils.codegen.ProgramGenerator;
import t3.utils.export.format.context.ExportContext;
import t3.utils.export.format.serializer.SerializerConfig;
import t3.utils.query.model.AggregateQuery;
import t3.utils.query.model.FindQuery;
import t3.utils.query.model.PagedQuery;

public class JavaDriver2Language extends ProgramGenerator {

    private static final String HEADER_COMMENT = "// Requires official Java MongoDB Driver 2.14+\n";

    @Override
    public String getName() {
        return "Java (2.x driver API)";
    }

    @Override
    public LicenseFeature getAppFeature() {
        return LicenseFeature.QUERY_CODE_GENERATION_JAVA;
    }

    @Override
    protected SerializerConfig createSerializer(ExportContext serializerInfo) {
        return new MongoJavaCodeGenerator(serializerInfo);
    }

    @Override
    protected String formatDocumentQuery(FindQuery query) {

        return wrapInProgram(query, () -> {
            appendFindCall(query, "cursor");
            appendCursorLoop("cursor");
        });
    }

    @Override
    protected String formatAggregateQuery(AggregateQuery query) {
        return wrapInProgram(query, () -> {
            appendAggregateCall(query, "cursor");
            appendCursorLoop("cursor");
        });
    }

    /**
     * Writes the program in output order and then assembles it. takeOutput runs after the runnable
     * and every closeBlock, and the import list and references are read after that, so every
     * addImport and reference made while writing is included.
     */
    private String wrapInProgram(PagedQuery query, Runnable runnable) {
        openBlock("public class Program");
        newLine();

        // The throws clause is unknown until the body is written, so a random UUID marks its place
        // in the main signature.
        String exPlaceholder = UUID.randomUUID().toString();
        openBlock("public static void main(String[] args)" + exPlaceholder);

        addImport("com.mongodb.MongoClient");
        addImport("com.mongodb.DB");
        addImport("com.mongodb.DBCollection");

        newLine();
        openBlock("try");
        newLine();
        writeLine("MongoClient client = new MongoClient(\"localhost\", 27017);");
        newLine();

        openBlock("try");
        newLine();
        // Database and collection names are escaped, so quotes or control characters in them still
        // form valid string literals.
        writeLine("DB database = client.getDB(\"" + MongoJavaCodeGenerator.escape(query.getDatabaseName()) + "\");");
        writeLine("DBCollection collection = database.getCollection(\"" + MongoJavaCodeGenerator.escape(query.getCollectionName()) + "\");");
        newLine();

        writeHeader("//");

        newLine();

        // A null runnable gives the scaffolding with no query body.
        if (runnable != null) {
            runnable.run();
        }

        newLine();
        closeBlock();

        openBlock(" finally");
        write("client.close();");
        closeBlock();

        newLine();

        closeBlock();

        openBlock(" catch (Exception e)");
        write("// handle exception");
        closeBlock();
        closeBlock();

        newLine();

        closeBlock();

        String allText = takeOutput();
        String exList = joinReferences();

        // For example, with ParseException as the only reference the signature becomes
        // "main(String[] args) throws ParseException"; with no references the placeholder is
        // simply removed.
        String result = allText.replace(
            exPlaceholder, exList.isEmpty() ? "" : " throws " + exList
        );

        return HEADER_COMMENT + formatImports() + getNewline() + result;
    }

    /**
     * Declares one variable per query part that is present, then a single find call that chains
     * only those parts. A query with a sort and limit 10 yields
     * "collection.find(query).sort(sort).limit(limit)".
     */
    private void appendFindCall(FindQuery query, String cursorRef) {
        final boolean projection = query.hasProjection();
        final boolean sort = query.hasSort();
        // Skip and limit count only when positive; a zero or negative value is left out of both
        // the variables and the call chain.
        final boolean skip = query.getSkip() > 0;
        final boolean limit = query.getLimit() > 0;
        final boolean diskUse = query.allowsDiskUse();
        final boolean collation = query.getCollation() != null;
        final boolean hint = query.getHint().isPresent();

        // Records whether the last section already ended with a blank line, so that the find call
        // is not preceded by two.
        boolean lastEndedWithBlock;
        lastEndedWithBlock = appendDocumentVar("query", query.getQuery());

        if (projection) // if used
        {
            lastEndedWithBlock = appendDocumentVar("projection", query.getProjection());
        }
        if (sort) // if used
        {
            lastEndedWithBlock = appendDocumentVar("sort", query.getSort());
        }

        if (skip) {
            write(String.format("int skip = %d;\n", query.getSkip()));
            lastEndedWithBlock = false;
        }
        if (limit) {
            write(String.format("int limit = %d;\n", query.getLimit()));
            lastEndedWithBlock = false;
        }

        // Only a note is emitted for this option, and the call chain is unchanged.
        if (diskUse) {
            write("// Important Note: MongoDB 2.x drivers do not support allowDiskUse query option");
            newLine();
            lastEndedWithBlock = false;
        }

        if (collation) {
            lastEndedWithBlock = writeCollation(query.getCollation());
        }

        if (hint) // if used
        {
            final BsonValue hintValue = query.getHint().get();
            // A string hint is declared as a String; a document hint is converted and declared
            // like the other BasicDBObject variables.
            if (hintValue instanceof BsonString) {
                write(String.format("String hint = \"%s\";\n", ((BsonString) hintValue).getValue()));
                lastEndedWithBlock = false;
            } else if (hintValue instanceof BsonDocument) {
                lastEndedWithBlock = appendDocumentVar("hint", DocumentConverter.convert((BsonDocument) hintValue));
            }
        }

        if (!lastEndedWithBlock) {
            newLine();
        }

        addImport("com.mongodb.Cursor");
        write(
            "Cursor " + cursorRef + " = collection.find(query"
                + (projection ? ", projection" : "")
                + ")"
                + (sort ? ".sort(sort)" : "")
                + (skip ? ".skip(skip)" : "")
                + (limit ? ".limit(limit)" : "")
                + (collation ? ".setCollation(collation)" : "")
                + (hint ? ".hint(hint)" : "")
                + ";\n"
        );
    }

    /**
     * Writes the pipeline as a List<DBObject> built with Arrays.asList, one stage per line, then
     * an AggregationOptions builder chain and the aggregate call.
     */
    private void appendAggregateCall(AggregateQuery query, String cursorRef) {
        addImport("java.util.Arrays");
        addImport("java.util.List");

        write("List<DBObject> pipeline = Arrays.asList(");
        indent();
        indent();
        newLine();

        addImport("com.mongodb.DBObject");

        boolean firstStage = true;
        // Stages are separated by ", " and a line break; the flag prevents a separator before the
        // first stage.
        for (Document doc : (List<Document>) query.getPipeline()) {
            if (!firstStage) {
                write(", ");
                newLine();
            }

            writeValue(doc);
            firstStage = false;
        }
        outdent();
        outdent();
        newLine();
        writeLine(");");

        write("AggregationOptions options = AggregationOptions.builder()");
        indent();
        indent();
        addImport("com.mongodb.AggregationOptions");

        // A builder method is emitted only for an option that is set: a non-null batch size, disk
        // use flag or validation bypass, and a max time above zero milliseconds.
        final AggregationOptions options = query.getOptions();
        newLine();
        writeLine("// always use cursor mode");
        write(".outputMode(AggregationOptions.OutputMode.CURSOR)");

        if (options.getBatchSize() != null) {
            newLine();
            write(".batchSize(" + options.getBatchSize() + ")");
        }
        if (options.getAllowDiskUse() != null) {
            newLine();
            write(".allowDiskUse(" + options.getAllowDiskUse() + ")");
        }
        if (options.getMaxTime(TimeUnit.MILLISECONDS) > 0) {
            newLine();
            addImport("java.util.concurrent.TimeUnit");
            write(".maxTime(" + options.getMaxTime(TimeUnit.MILLISECONDS) + ", TimeUnit.MILLISECONDS)");
        }
        if (options.getBypassDocumentValidation() != null) {
            newLine();
            write(".bypassDocumentValidation(" + options.getBypassDocumentValidation() + ")");
        }
        // Collation has no builder method here, so it only produces a comment.
        if (options.getCollation() != null) {
            newLine();
            write("// collations are not supported in this driver version");
        }

        newLine();
        writeLine(".build();");
        newLine();

        outdent();
        outdent();
        newLine();
        addImport("com.mongodb.Cursor");
        write("Cursor " + cursorRef + " = collection.aggregate(pipeline, options);");
        newLine();
    }

    private void appendCursorLoop(String cursorRef) {
        openBlock("while (" + cursorRef + ".hasNext())");

        addImport("com.mongodb.BasicDBObject");
        write("BasicDBObject document = (BasicDBObject) " + cursorRef + ".next();\n");
        write("System.out.println(document.toString());");

        closeBlock();
    }

    /**
     * Declares a BasicDBObject named varName and one put per key, each value rendered by
     * writeValue. Returns true only when the puts raised the line count, in which case a trailing
     * blank line has already been written; a null document gives just the empty declaration and
     * false.
     */
    private boolean appendDocumentVar(String varName, Document doc) {
        boolean hasNewLines = false;
        addImport("com.mongodb.BasicDBObject");
        write(String.format("BasicDBObject %s = new BasicDBObject();%n", varName));
        if (doc != null) {
            int bef = getLineCount();
            doc.forEach((key, value) -> {
                write(String.format("%s.put(\"%s\", ", varName, key));
                int bef2 = getLineCount();
                writeValue(value);
                if (getLineCount() > bef2) {
                    newLine();
                }
                write(");\n");
            });
            if (getLineCount() > bef) {
                newLine();
                hasNewLines = true;
            }
        }
        return hasNewLines;
    }

}
