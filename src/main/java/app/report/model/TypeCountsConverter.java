/*
 * Converts TypeCounts to two child nodes, an integer id followed by the typeCounts map, and reads
 * the same two children back by position into a new TypeCounts. The map goes through the context,
 * so its entries are written and parsed by the map converter XStream has for it.
 */
package app.report.model;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

public class TypeCountsConverter implements Converter {

	@Override
	public void marshal(Object object, HierarchicalStreamWriter writer, MarshallingContext context) {
		TypeCounts counts = (TypeCounts)object;
		{
			writer.startNode("id");
			context.convertAnother(counts.id);
			writer.endNode();
			writer.startNode("typeCounts");
			context.convertAnother(counts.typeCounts);
			writer.endNode();
		}
	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		TypeCounts counts = new TypeCounts();
		{
			{
				reader.moveDown();
				// The Integer result is unboxed into id; the reader does not check that this child
				// is named id.
				counts.id = (java.lang.Integer)context.convertAnother(context, java.lang.Integer.class);
				reader.moveUp();
			}
			{
				reader.moveDown();
				counts.typeCounts = (java.util.Map)context.convertAnother(context, java.util.Map.class);
				reader.moveUp();
			}
		}
		return counts;
	}

	@Override
	public boolean canConvert(@SuppressWarnings("rawtypes") Class type) {
		return type.equals(TypeCounts.class);
	}
	
}
