package t3.utils.export.format.serializer;

import t3.utils.FormatOptions;

/**
 * Writes any value as source text by handing it to the serializer for its type. Serializers of
 * containers (documents, arrays, DBRefs...) get one of these to write the values they hold, so the
 * nested values are laid out by the same rules as the outer one.
 */
public abstract class SerializerConfig {

	public abstract void write(Object value, StringBuilder buffer, FormatOptions options);
}
