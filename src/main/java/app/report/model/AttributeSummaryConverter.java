package app.report.model;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * Appends the elements list after all TypedSummary nodes; the order of those nodes must match the
 * superclass.
 */
public class AttributeSummaryConverter extends TypedSummaryConverter {
	@Override
	public void marshal(Object object, HierarchicalStreamWriter writer, MarshallingContext context) {
		super.marshal(object, writer, context);
		AttributeSummary attributeSummary = (AttributeSummary)object;
		writer.startNode("elements");
		context.convertAnother(attributeSummary.elements);
		writer.endNode();
	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		// The superclass builds a plain TypedSummary, so its values are copied into a new
		// AttributeSummary before the elements node is read.
		TypedSummary typedSummary = (TypedSummary)super.unmarshal(reader, context);
		AttributeSummary attributeSummary = new AttributeSummary();
		typedSummary.copyTypedTo(attributeSummary);
		reader.moveDown();
		attributeSummary.elements = (java.util.List)context.convertAnother(context, java.util.List.class);
		reader.moveUp();
		return attributeSummary;
	}

	@Override
	public boolean canConvert(@SuppressWarnings("rawtypes") Class type) {
		return type.equals(AttributeSummary.class);
	}
}
