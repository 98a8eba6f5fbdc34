package t3.utils.export.format.serializer;

import java.util.LinkedHashMap;
import java.util.Map;

import org.pmw.tinylog.Logger;

import t3.utils.FormatOptions;
import t3.utils.export.format.context.ExportContext;

/**
 * The registry of a code generator's value serializers: it picks the serializer for each value by
 * its type and holds the {@link ExportContext} they all write to. A generator registers its
 * serializers in its constructor, after it was given its writer.
 */
public abstract class SerializerBase extends SerializerConfig {

	private final Map<Class<?>, BaseValueSerializer> serializers = new LinkedHashMap<>();
	private ExportContext writer;

	/** Sets the writer the serializers write to. */
	protected void initialize(ExportContext writer) {
		this.writer = writer;
	}

	/** Same as {@link #initialize}. */
	protected void init(ExportContext writer) {
		initialize(writer);
	}

	/** Same as {@link #initialize}. */
	protected void setExportContext(ExportContext writer) {
		initialize(writer);
	}

	/** The writer given at construction. */
	protected ExportContext writer() {
		return writer;
	}

	/**
	 * Registers the serializer for values of the type, and for values of its subtypes that have no
	 * serializer of their own; a null type registers the serializer of null values.
	 */
	public void register(Class<?> type, BaseValueSerializer serializer) {
		serializer.attach(this);
		serializers.put(type, serializer);
	}

	/** Same as {@link #register}. */
	public void registerSerializer(Class<?> type, BaseValueSerializer serializer) {
		register(type, serializer);
	}

	/**
	 * Writes the value with the serializer registered for its class, else with the first one
	 * registered for a supertype. A value no serializer takes is logged and written as its string
	 * form, so the output shows where it went wrong.
	 */
	@Override
	public void write(Object value, StringBuilder buffer, FormatOptions options) {
		BaseValueSerializer serializer = serializerFor(value);
		if (serializer == null) {
			Logger.warn("No serializer registered for " + (value == null ? "null" : value.getClass().getName()));
			buffer.append(value);
			return;
		}
		serializer.write(value, buffer, options);
	}

	private BaseValueSerializer serializerFor(Object value) {
		if (value == null) {
			return serializers.get(null);
		}
		BaseValueSerializer exact = serializers.get(value.getClass());
		if (exact != null) {
			return exact;
		}
		for (Map.Entry<Class<?>, BaseValueSerializer> entry : serializers.entrySet()) {
			if (entry.getKey() != null && entry.getKey().isInstance(value)) {
				return entry.getValue();
			}
		}
		return null;
	}
}
