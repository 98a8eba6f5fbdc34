package t3.utils.format;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.pmw.tinylog.Logger;

import t3.utils.FormatOptions;
import t3.utils.export.format.context.ExportContext;
import t3.utils.export.format.serializer.BaseValueSerializer;
import t3.utils.export.format.serializer.SerializerConfig;

/**
 * Base of the serializers that turn BSON values into source text for generated query code. It is
 * the registry that picks the value serializer for each value, and it keeps what the value
 * serializers share while writing one program: the indentation, the names to import and the
 * comments waiting for the end of the current line.
 *
 * <p>The registry itself is the {@link SerializerConfig} handed to container serializers, so
 * nested values come back here to be dispatched.
 */
public abstract class AbstractMongoSerializer extends SerializerConfig
{
	/** One level of indentation in the generated text. */
	public static final String INDENT = "    ";

	private final Map<Class<?>, BaseValueSerializer> serializers = new LinkedHashMap<>();
	private final Set<String> imports = new LinkedHashSet<>();
	private final List<String> pendingComments = new ArrayList<>();
	private ExportContext context;
	private int indent;

	/** The context of the program being written. */
	public void setContext(ExportContext context)
	{
		this.context = context;
	}

	public ExportContext getContext()
	{
		return context;
	}

	/**
	 * Registers the serializer for values of the type, and for values of its subtypes that have no
	 * serializer of their own. A null type registers the serializer of null values.
	 */
	public void register(Class<?> type, BaseValueSerializer serializer)
	{
		serializers.put(type, serializer);
	}

	/**
	 * The serializer for the value: the one registered for its class, else the first registered for
	 * a supertype, else none.
	 */
	public BaseValueSerializer serializerFor(Object value)
	{
		if (value == null)
		{
			return serializers.get(null);
		}
		BaseValueSerializer exact = serializers.get(value.getClass());
		if (exact != null)
		{
			return exact;
		}
		for (Map.Entry<Class<?>, BaseValueSerializer> entry : serializers.entrySet())
		{
			if (entry.getKey() != null && entry.getKey().isInstance(value))
			{
				return entry.getValue();
			}
		}
		return null;
	}

	/**
	 * Writes the value with its registered serializer. A value of a type with no serializer is
	 * logged and written as its string form, so the output shows where it went wrong.
	 */
	public void write(Object value, StringBuilder buffer, FormatOptions options)
	{
		BaseValueSerializer serializer = serializerFor(value);
		if (serializer == null)
		{
			Logger.warn("No serializer registered for " + (value == null ? "null" : value.getClass().getName()));
			buffer.append(value);
			return;
		}
		serializer.write(value, buffer, options);
	}

	/** Notes a name the generated program must import; each name is kept once. */
	public void addImport(String name)
	{
		if (name != null && !name.isEmpty())
		{
			imports.add(name);
		}
	}

	/** The names to import, in the order they were first added. */
	public Set<String> getImports()
	{
		return Collections.unmodifiableSet(imports);
	}

	/**
	 * Adds text to the end of the current line: it is written by the next {@link #newLine}, before
	 * the line break. The text carries its own comment marker.
	 */
	public void addComment(String comment)
	{
		if (comment != null && !comment.isEmpty())
		{
			pendingComments.add(comment);
		}
	}

	/**
	 * Ends the current line: writes the comments added for it, the line break and the indentation
	 * of the next line.
	 */
	public void newLine(StringBuilder buffer)
	{
		flushComments(buffer);
		buffer.append('\n');
		for (int i = 0; i < indent; i++)
		{
			buffer.append(INDENT);
		}
	}

	/** Writes the comments that still wait for the end of a line, for the end of the output. */
	public void flushComments(StringBuilder buffer)
	{
		for (String comment : pendingComments)
		{
			buffer.append(comment);
		}
		pendingComments.clear();
	}

	public void increaseIndent()
	{
		indent++;
	}

	/** One level less; never below the left margin. */
	public void decreaseIndent()
	{
		if (indent > 0)
		{
			indent--;
		}
	}

	public int getIndent()
	{
		return indent;
	}
}
