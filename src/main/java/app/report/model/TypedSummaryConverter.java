/*
 * Extends the Summary format with summaries, type and typeProbability, written after the four base
 * nodes. Reading mirrors it: the parent reads the base nodes into a plain Summary, and copyTo
 * moves those values into a new TypedSummary. The three extra nodes follow. FieldsSummaryConverter
 * and InstanceSummaryConverter build on this order.
 */
package app.report.model;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

public class TypedSummaryConverter extends SummaryConverter {
	@Override
	public void marshal(Object object, HierarchicalStreamWriter writer, MarshallingContext context) {
		super.marshal(object, writer, context);
		TypedSummary typedSummary = (TypedSummary)object; 
		writer.startNode("summaries");
		context.convertAnother(typedSummary.summaries);
		writer.endNode();
		writer.startNode("type");
		// The type name is stored as raw node text.
		writer.setValue(typedSummary.type);
		writer.endNode();
		writer.startNode("typeProbability");
		context.convertAnother(typedSummary.typeProbability);
		writer.endNode();
	}
	@Override
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		Summary summary = (Summary)super.unmarshal(reader, context);
		TypedSummary typedSummary = new TypedSummary();
		{
			summary.copyTo(typedSummary);
			reader.moveDown();
			// The list is read through the context and replaces the empty list the constructor
			// made.
			typedSummary.summaries = (java.util.List)context.convertAnother(context, java.util.List.class);
			reader.moveUp();
			reader.moveDown();
			typedSummary.type = reader.getValue();
			reader.moveUp();
			reader.moveDown();
			typedSummary.typeProbability = (java.lang.Double)context.convertAnother(context, java.lang.Double.class);
			reader.moveUp();
		}
		return typedSummary;
	}
	@Override
	public boolean canConvert(@SuppressWarnings("rawtypes") Class type) {
		return type.equals(TypedSummary.class);
	}
}
