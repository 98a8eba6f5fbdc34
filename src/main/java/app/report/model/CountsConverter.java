/*
 * Converts Counts to four child nodes, id, trueCount, falseCount and count, and rebuilds it by
 * reading the same four children in the same order. The reader never checks node names, so marshal
 * and unmarshal must list the fields identically. id is read as Integer and the three counts as
 * Long, each unboxed into its field.
 */
package app.report.model;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

public class CountsConverter implements Converter {

	@Override
	public void marshal(Object object, HierarchicalStreamWriter writer, MarshallingContext context) {
		Counts counts = (Counts)object;
		{
			writer.startNode("id");
			context.convertAnother(counts.id);
			writer.endNode();
			writer.startNode("trueCount");
			context.convertAnother(counts.trueCount);
			writer.endNode();
			writer.startNode("falseCount");
			context.convertAnother(counts.falseCount);
			writer.endNode();
			writer.startNode("count");
			context.convertAnother(counts.count);
			writer.endNode();
		}
	}

	/**
	 * Each inner block consumes exactly one child: moveDown enters it, convertAnother parses its
	 * text, and moveUp returns to the Counts node before the next block.
	 */
	@Override
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		Counts counts = new Counts();
		{
			{
				reader.moveDown();
				counts.id = (java.lang.Integer)context.convertAnother(context, java.lang.Integer.class);
				reader.moveUp();
			}
			{
				reader.moveDown();
				counts.trueCount = (java.lang.Long)context.convertAnother(context, java.lang.Long.class);
				reader.moveUp();
			}
			{
				reader.moveDown();
				counts.falseCount = (java.lang.Long)context.convertAnother(context, java.lang.Long.class);
				reader.moveUp();
			}
			{
				reader.moveDown();
				counts.count = (java.lang.Long)context.convertAnother(context, java.lang.Long.class);
				reader.moveUp();
			}
		}
		return counts;
	}

	@Override
	public boolean canConvert(@SuppressWarnings("rawtypes") Class type) {
		// Only the exact Counts class matches.
		return type.equals(Counts.class);
	}
	
}
