/*
 * Generates a complete Java program that runs a find or aggregate query through the MongoDB Java
 * driver. Both query kinds go through wrapProgram, which writes the class, main method, client,
 * database and collection setup and then runs a body writer that emits the query-specific
 * statements into the same output. Values inside queries are printed by the JavaBsonFormatter from
 * createSerializer, whose serializers collect imports and exception references while writing. Only
 * after the body has run are the references turned into the throws clause of main and the imports
 * prepended.
 */
package t3.utils.f.scalars;

import com.mongodb.AggregationOptions;
import com.mongodb.client.model.Collation;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringEscapeUtils;
import org.bson.BsonDocument;
import org.bson.BsonString;
import org.bson.BsonValue;
import org.bson.Document;

import t3.utils.LicenseFeature;
import t3.utils.codegen.ProgramGenerator;
import t3.utils.shell.scalar.MongoJavaCodeGenerator;
import t3.utils.query.model.AggregateQuery;
import t3.utils.query.model.FindQuery;
import t3.utils.query.model.PagedQuery;
import t3.utils.export.format.context.ExportContext;
import t3.utils.export.format.serializer.SerializerConfig;

public class JavaDriver4CodeGenerator extends ProgramGenerator {
    /**
     * Prepended to every generated program, ahead of the import list.
     */
    private static final String DRIVER_HEADER = "// Requires official Java MongoDB Driver 4.0+\n";

    @Override
    public String getName() {
        return "Java (4.x driver API)";
    }

    @Override
    public LicenseFeature getAppFeature() {
        return LicenseFeature.QUERY_CODE_GENERATION_JAVA_V4;
    }

    @Override
    protected SerializerConfig createSerializer(ExportContext exportContext) {
        return new JavaBsonFormatter(exportContext);
    }

    @Override
    protected String formatDocumentQuery(FindQuery query) {
        return wrapProgram(query, () -> writeFindBody(query));
    }

    @Override
    protected String formatAggregateQuery(AggregateQuery query) {
        return wrapProgram(query, () -> writeAggregateBody(query));
    }

    /**
     * Builds the program around a body writer, which runs inside the try block after the
     * collection variable is declared; a null body leaves only the setup lines there. Returns the
     * header, the imports, a newline and the program text, in that order.
     */
    private String wrapProgram(PagedQuery query, Runnable body) {
        openBlock("public class Program");
            newLine();
            // A random UUID marks where the throws clause belongs, because the exceptions main
            // must declare are known only after the body and its values are written; the marker is
            // replaced once the output is taken.
            String throwsPlaceHolder = UUID.randomUUID().toString();
            openBlock("public static void main(String[] args)" + throwsPlaceHolder);
                addImport("com.mongodb.MongoClient");
                addImport("com.mongodb.MongoException");
                addImport("com.mongodb.client.MongoCollection");
                addImport("com.mongodb.client.MongoDatabase");
                addImport("org.bson.Document");
                newLine();
                // try-with-resources closes the client whether the query finishes or throws.
                openBlock("try (MongoClient client = new MongoClient(\"localhost\", 27017))");
                newLine();
                writeLine("MongoDatabase database = client.getDatabase(\"" + MongoJavaCodeGenerator.escape(query.getDatabaseName()) + "\");");
                writeLine("MongoCollection<Document> collection = database.getCollection(\"" + MongoJavaCodeGenerator.escape(query.getCollectionName()) + "\");");
                newLine();
                writeHeader("//");
                newLine();

                if (body != null) {
                    body.run();
                }
                // Closes the try block before the catch; the later closes end main and then the
                // class.
                closeBlock();
                openBlock(" catch (MongoException e)");
                    write("// handle MongoDB exception");
                closeBlock();
            closeBlock();
            newLine();
        closeBlock();

        // The output is taken only now, because references and imports added while the body was
        // written are complete only at this point.
        String programText = takeOutput();
        String types = joinReferences();

        // With no references the marker simply vanishes; with ParseException recorded by a date
        // value it becomes " throws ParseException".
        programText = programText.replace(throwsPlaceHolder, types.isEmpty() ? "" : " throws " + types);

        String imports = formatImports();

        return DRIVER_HEADER + imports + getNewline() + programText;
    }

    /**
     * Declares query, projection, sort, skip, limit, collation and hint variables as needed, then
     * a Consumer that prints each document and one find chain applying only the options present.
     * addedNewLine records whether the last declaration already left a blank line, so one is added
     * only when it did not.
     */
    private void writeFindBody(FindQuery query) {

        boolean addedNewLine = false;
        boolean hasProjection = query.hasProjection();
        boolean hasSort = query.hasSort();
        // Zero or negative skip and limit count as absent, so no skip or limit call is emitted for
        // them.
        boolean hasSkip = query.getSkip() > 0;
        boolean hasLimit = query.getLimit() > 0;
        boolean hasAllowDiskUse = query.isAllowDiskUse();
        boolean hasCollation = query.getCollation() != null;
        boolean hasHint = query.getHint().isPresent();
        boolean hintString = false;

        // The filter is always declared, as an empty Document when it is null, so the chain can
        // always start with find(query).
        addedNewLine = writeDocumentAssignment("query", query.getFilter());

        if (hasProjection) {
            addedNewLine = writeDocumentAssignment("projection", query.getProjection());
        }

        if (hasSort) {
            addedNewLine = writeDocumentAssignment("sort", query.getSort());
        }

        if (hasSkip) {
            writeLine(String.format("int skip = %d;", query.getSkip()));
            // Scalar declarations end without a blank line, so the flag is reset.
            addedNewLine = false;
        }
        if (hasLimit) {
            writeLine(String.format("int limit = %d;", query.getLimit()));
            addedNewLine = false;
        }
        if (hasCollation) {
            addedNewLine = writeCollation(query.getCollation());
        }

        if (hasHint) {
            BsonValue hintValue = query.getHint().get();
            // A string hint is used with hintString; a document hint is rebuilt by parsing its
            // JSON, with double quotes escaped so the JSON fits inside a Java string literal.
            if (hintValue instanceof BsonString) {
                hintString = true;
                writeLine(String.format("String hint = \"%s\";", ((BsonString)hintValue).getValue()));
            } else if (hintValue instanceof BsonDocument) {
                addImport("org.bson.BsonDocument");
                writeLine("BsonDocument hint = BsonDocument.parse(\"" + ((BsonDocument) hintValue).toJson().replace("\"", "\\\"") + "\");");
            }
            addedNewLine = false;
        }

        if (!addedNewLine) newLine();

        addImport("java.util.function.Consumer");

        // The anonymous Consumer prints each result document; the trailing semicolon ends its
        // variable declaration.
        openBlock("Consumer<Document> processBlock = new Consumer<Document>()");
            writeLine("@Override");

            openBlock("public void accept(Document document)");
                write("System.out.println(document);");
            closeBlock();
        closeBlock();
        write(";\n");

        newLine();

        // Calls follow the flags in a fixed order, e.g. a sort and limit 10 give
        // collection.find(query).sort(sort).limit(limit).forEach(processBlock);.
        write(
            "collection.find(query)" +
                (hasProjection ? ".projection(projection)" : "") +
                (hasSort ? ".sort(sort)" : "") +
                (hasSkip ? ".skip(skip)" : "") +
                (hasLimit ? ".limit(limit)" : "") +
                (hasAllowDiskUse ? ".allowDiskUse(true)" : "") +
                (hasCollation ? ".collation(collation)" : "") +
                (hasHint && hintString ? ".hintString(hint)" : "") +
                (hasHint && !hintString ? ".hint(hint)" : "") +
            ".forEach(processBlock);");

        newLine();
    }

    /**
     * Writes the Consumer, then a pipeline list with one serialized Document per stage separated
     * by commas, then an aggregate chain with a call for each option that is set, ending in
     * forEach.
     */
    private void writeAggregateBody(AggregateQuery query) {

        addImport("java.util.function.Consumer");

        //Body of the processing
        openBlock("Consumer<Document> processBlock = new Consumer<Document>()");
            writeLine("@Override");

            addImport("org.bson.Document");
            openBlock("public void accept(Document document)");
                write("System.out.println(document);");
            closeBlock();
        closeBlock();
        write(";\n");

        newLine();

        addImport("org.bson.conversions.Bson");
        addImport("java.util.Arrays");
        addImport("java.util.List");

        write("List<? extends Bson> pipeline = Arrays.asList(");
        // The double indent puts stage documents deeper than the Arrays.asList line; the two
        // outdents below undo it before the closing parenthesis.
        indent();indent();

        newLine();
        boolean firstDocument = true;
        // An empty pipeline yields Arrays.asList() with only line breaks inside.
        for (Document doc : query.getPipeline()) {
            if (!firstDocument) {
                write(", ");
                newLine();
            }

            writeValue(doc);
            firstDocument = false;
        }

        outdent();outdent();
        newLine();
        writeLine(");");

        newLine();

        write("collection.aggregate(pipeline)");
        indent();indent();
        // Comparing against this line count shows whether any option call started a new line; if
        // so forEach gets its own line too, otherwise it stays on the aggregate line.
        int startingLine = this.getLineCount();

        AggregationOptions options = query.getOptions();
        // Null options are unset and skipped; maxTime is a number, so only a positive time emits a
        // call.
        if (options.getBatchSize() != null) {
            newLine();
            write(".batchSize(" + Integer.toString(options.getBatchSize()) + ")");
        }
        if (options.getAllowDiskUse() != null) {
            newLine();
            write(".allowDiskUse(" + Boolean.toString(options.getAllowDiskUse()) + ")");
        }
        if (options.getMaxTime(TimeUnit.MILLISECONDS) > 0) {
            newLine();
            addImport("java.util.concurrent.TimeUnit");
            write(".maxTime(" + Long.toString(options.getMaxTime(TimeUnit.MILLISECONDS)) + ", TimeUnit.MILLISECONDS)");
        }
        if (options.getBypassDocumentValidation() != null) {
            newLine();
            write(".bypassDocumentValidation(" + Boolean.toString(options.getBypassDocumentValidation()) + ")");
        }

        if (options.getCollation() != null) {
            newLine();
            write(".collation(");
            writeCollationBuilder(options.getCollation());
            write(")");
        }

        // The hint is always passed as a parsed BsonDocument: a string hint h becomes the JSON
        // text { $hint: "h" }, and a document hint has its JSON quotes escaped for the string
        // literal.
        if (query.getHintValue() != null) {
            newLine();
            addImport("org.bson.BsonDocument");

            StringBuilder builder = new StringBuilder();
            builder.append(".hint(BsonDocument.parse(");

            BsonValue value = query.getHintValue();
            if (value instanceof BsonString) {
                builder.append(String.format("\"{ $hint: \\\"%s\\\" }\"", ((BsonString)value).getValue()));
            } else if (value instanceof BsonDocument) {
                builder.append("\"");
                builder.append(((BsonDocument)value).toJson().replace("\"", "\\\""));
                builder.append("\"");
            }

            builder.append("))");
            write(builder.toString());
        }

        if (startingLine != getLineCount()) {
            newLine();
        }
        write(".forEach(processBlock);");
        outdent();
        outdent();
        newLine();
    }

    /**
     * Writes a Collation.builder() chain with the locale always set and one call per non-null
     * setting, each on its own indented line, ending with build().
     */
    private void writeCollationBuilder(Collation collation) {
        addImport("com.mongodb.client.model.Collation");
        write("Collation.builder()");
        indent();
        newLine();
        write(".locale(\"" + StringEscapeUtils.escapeJava(collation.getLocale()) + "\")");
        if (collation.getStrength() != null) {
            newLine();
            write(".collationStrength(");
            writeEnumValue(collation.getStrength());
            write(")");
        }
        if (collation.getCaseLevel() != null) {
            newLine();
            write(".caseLevel(" + Boolean.toString(collation.getCaseLevel()) + ")");
        }
        if (collation.getCaseFirst() != null) {
            newLine();
            write(".collationCaseFirst(");
            writeEnumValue(collation.getCaseFirst());
            write(")");
        }
        if (collation.getNumericOrdering() != null) {
            newLine();
            write(".numericOrdering(" + Boolean.toString(collation.getNumericOrdering()) + ")");
        }
        if (collation.getAlternate() != null) {
            newLine();
            write(".collationAlternate(");
            writeEnumValue(collation.getAlternate());
            write(")");
        }
        if (collation.getMaxVariable() != null) {
            newLine();
            write(".collationMaxVariable(");
            writeEnumValue(collation.getMaxVariable());
            write(")");
        }
        if (collation.getBackwards() != null) {
            newLine();
            write(".backwards(" + Boolean.toString(collation.getBackwards()) + ")");
        }
        if (collation.getNormalization() != null) {
            newLine();
            write(".normalization(" + Boolean.toString(collation.getNormalization()) + ")");
        }
        write(".build()");
        outdent();
    }

    /**
     * Writes an enum constant as SimpleName.CONSTANT and imports its class by name, e.g.
     * CollationStrength.PRIMARY.
     */
    private void writeEnumValue(Enum e) {
        addImport(e.getClass().getName());
        write(e.getClass().getSimpleName() + "." + e.name());
    }

    /**
     * Writes "Document name = new Document();" and one append statement per key, returning true
     * only when doc is non-null and its appends advanced the line count, in which case a trailing
     * newLine has been written.
     */
    private boolean writeDocumentAssignment(String name, Document doc) {
        boolean ranNewLine = false;
        addImport("org.bson.Document");
        write(String.format("Document %s = new Document();%n", name));
        if (doc != null) {
            int startingLine = getLineCount();
            doc.forEach((k, v) -> {
                write(String.format("%s.append(\"%s\", ", name, k));

                int valueStartingLine = getLineCount();
                writeValue(v);
                // A value that spanned lines gets its closing parenthesis on a fresh line.
                if (getLineCount() > valueStartingLine) {
                    newLine();
                }
                write(");\n");
            });

            if (getLineCount() > startingLine) {
                newLine();
                ranNewLine = true;
            }
        }
        return ranNewLine;
    }
}
