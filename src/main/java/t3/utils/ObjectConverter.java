package t3.utils;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * Writes an object's state to XML and reads it back field by field.
 */
public interface ObjectConverter
{
	void writeState(Object state, HierarchicalStreamWriter writer, MarshallingContext context);

	/**
	 * Reads the field the reader stands on into the object.
	 *
	 * @return whether the field was one this converter knows
	 */
	boolean readField(Object state, String fieldName, HierarchicalStreamReader reader, UnmarshallingContext context);
}
