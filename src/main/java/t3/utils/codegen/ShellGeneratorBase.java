package t3.utils.codegen;

import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import org.bson.BsonDocument;
import org.bson.BsonString;
import org.bson.BsonValue;
import org.bson.Document;

import org.eclipse.swt.widgets.Shell;

import com.mongodb.AggregationOptions;

import t3.utils.DocumentConverter;
import t3.utils.FormatOptions;
import t3.utils.LicenseChecker;
import t3.utils.LicenseFeature;
import t3.utils.query.model.AggregateQuery;
import t3.utils.query.model.FindQuery;
import t3.utils.query.model.Query;
import t3.utils.export.format.context.ExportContext;
import t3.utils.export.format.serializer.SerializerConfig;

public abstract class ShellGeneratorBase {

	public abstract String getName();

	public abstract LicenseFeature getAppFeature();
	
	protected abstract SerializerConfig createSerializer(ExportContext writer);

	/**
	 * A null query yields an empty string. Unsupported query types return a message as the result
	 * text instead of throwing.
	 */
	public final String formatQuery(Query query)
	{
		if (query == null)
		{
			return "";
		}
		
		if (query instanceof FindQuery) {
			return formatDocumentQuery((FindQuery) query);
		} else if (query instanceof AggregateQuery) {
			return formatAggregateQuery((AggregateQuery) query);
		} else {
			return "Queries of type '" + query.getClass().getSimpleName() + "' are not yet supported in " +
					"Query Code, but will be introduced in an upcoming release.";
		}        
	}

	protected abstract String formatDocumentQuery(FindQuery query);
	protected abstract String formatAggregateQuery(AggregateQuery query);

	public void register() {
		GeneratorRegistry.register(this);
	}

	/**
	 * These initializers run in this order during base construction. writer must exist before
	 * createSerializer receives it, and createSerializer runs before any subclass field is
	 * initialized.
	 */
	private StringBuilder buffer = new StringBuilder();
	private IndentingCodeWriter writer = new IndentingCodeWriter();
	private SerializerConfig serializer = createSerializer(writer);

	public boolean isFeatureEnabled()
	{
		return LicenseChecker.hasFeature(getAppFeature());
	}

	public boolean isEnabledIn(Shell shell)
	{
		return LicenseChecker.isEnabled(shell, getAppFeature());
	}
	
	/**
	 * Writes the given text to the output buffer; each newline in the
	 * text ends the current line and indents the next one.
	 * 
	 * Multiple separate calls to write may be concatenated to a single
	 * line. Call newLine after calls to write which should
	 * be followed by a new line, for example, after a statement.
	 */
	protected void write(String text)
	{
		writer.appendText(buffer, text);
	}

	/**
	 * Identical to write, except that it terminates the line
	 * after printing the given text.
	 */
	protected void writeLine(String text)
	{
		// Ending the line through "\n" goes via endLine, which flushes queued suffixes and indents
		// the next line.
		writer.appendText(buffer, text);
		writer.appendText(buffer, "\n");
	}
	
	protected void addImport(String packageName)
	{
		writer.addImport(packageName);
	}

	protected void addReference(String path)
	{
		writer.addReference(path);
	}
	
	protected void indent()
	{
		writer.pushIndent();
	}
	
	protected void outdent()
	{
		writer.popIndent();
	}

	protected void newLine()
	{
		writer.endLine(buffer);
	}

	protected int getLineCount()
	{
		return writer.getLineCount();
	}

	protected String getNewline()
	{
		return writer.getNewline();
	}

	/**
	 * Every import line ends with the writer's newline. With no imports the result is "".
	 */
	protected String mapImports(Function f)
	{
		return (String)writer.getImports()
			.reduce("", (text, name) -> ((String)text) + f.apply((String)name) + writer.getNewline());
	}

	protected java.util.stream.Stream getReferences()
	{
		return writer.getReferences();
	}

	protected String takeOutput()
	{
		// Only the text is cleared. Imports, references, line count and indentation carry over to
		// the next output from this instance.
		String result = buffer.toString();
		buffer.setLength(0);
		return result;
	}

	protected void writeValue(Object value)
	{
		// The serializer appends straight into the shared buffer, outside the writer's line and
		// column tracking.
		serializer.write(value, buffer, FormatOptions.NONE);
	}
	
	protected void writeValue(Object value, FormatOptions options)
	{
		serializer.write(value, buffer, options);
	}
	
	protected void writeHeader(String querySummary)
	{	
		write(querySummary + " Created with " + LicenseChecker.getProductName() + ", the IDE for MongoDB - https://mongo-ide.example/");
		newLine();
	}

	/**
	 * The options of an aggregate query that are set, under the names the server takes them
	 * (allowDiskUse, batchSize, maxTimeMS, bypassDocumentValidation, collation, hint), in that
	 * order; empty when none is set. A max time of 0 counts as unset; a hint is an index name or
	 * an index key document.
	 */
	protected Document aggregateOptions(AggregateQuery query)
	{
		Document options = new Document();
		AggregationOptions ao = query.getOptions();
		if (ao == null)
		{
			return options;
		}
		if (ao.getAllowDiskUse() != null)
		{
			options.put("allowDiskUse", ao.getAllowDiskUse());
		}
		if (ao.getBatchSize() != null)
		{
			options.put("batchSize", ao.getBatchSize());
		}
		if (ao.getMaxTime(TimeUnit.MILLISECONDS) > 0)
		{
			options.put("maxTimeMS", ao.getMaxTime(TimeUnit.MILLISECONDS));
		}
		if (ao.getBypassDocumentValidation() != null)
		{
			options.put("bypassDocumentValidation", ao.getBypassDocumentValidation());
		}
		if (ao.getCollation() != null)
		{
			options.put("collation", DocumentConverter.fromCollation(ao.getCollation()));
		}
		Object hint = hintValue(query.getHintValue());
		if (hint != null)
		{
			options.put("hint", hint);
		}
		return options;
	}

	/**
	 * A hint as a value the serializers write: an index name as a string, an index key as a
	 * document; null for no hint or a hint of any other type.
	 */
	protected Object hintValue(BsonValue hint)
	{
		if (hint instanceof BsonString)
		{
			return ((BsonString) hint).getValue();
		}
		if (hint instanceof BsonDocument)
		{
			return DocumentConverter.fromBsonDocument((BsonDocument) hint);
		}
		return null;
	}

	/**
	 * The options of a find query that are set, under the names the drivers' find takes in an
	 * options document (projection, sort, skip, limit, the disk use flag under the name given,
	 * collation, hint), in that order. Skip and limit of 0 mean unset.
	 */
	protected Document findOptions(FindQuery query, String allowDiskUseName)
	{
		Document options = new Document();
		if (query.hasProjection())
		{
			options.put("projection", query.getProjection());
		}
		if (query.hasSort())
		{
			options.put("sort", query.getSort());
		}
		if (query.getSkip() > 0)
		{
			options.put("skip", query.getSkip());
		}
		if (query.getLimit() > 0)
		{
			options.put("limit", query.getLimit());
		}
		if (query.isAllowDiskUse())
		{
			options.put(allowDiskUseName, true);
		}
		if (query.getCollation() != null)
		{
			options.put("collation", DocumentConverter.fromCollation(query.getCollation()));
		}
		Object hint = hintValue(query.getHint().orElse(null));
		if (hint != null)
		{
			options.put("hint", hint);
		}
		return options;
	}
}
