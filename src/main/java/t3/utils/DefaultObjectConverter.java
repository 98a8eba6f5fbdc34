package t3.utils;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * The converter for types without their own: XStream writes the object as it writes any other,
 * and no field is read specially.
 */
public class DefaultObjectConverter implements ObjectConverter
{
	public static final String TYPE = "default";

	@Override
	public void writeState(Object state, HierarchicalStreamWriter writer, MarshallingContext context)
	{
		context.convertAnother(state);
	}

	@Override
	public boolean readField(Object state, String fieldName, HierarchicalStreamReader reader, UnmarshallingContext context)
	{
		return false;
	}
}
