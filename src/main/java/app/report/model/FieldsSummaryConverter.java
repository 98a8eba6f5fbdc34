/*
 * Extends the typed summary format with one trailing fields node holding a map. marshal lets the
 * parent write the Summary and TypedSummary nodes first, then adds fields; unmarshal mirrors that
 * order.
 */
package app.report.model;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

public class FieldsSummaryConverter extends TypedSummaryConverter {
	@Override
	public void marshal(Object object, HierarchicalStreamWriter writer, MarshallingContext context) {
		super.marshal(object, writer, context);
		FieldsSummary fieldsSummary = (FieldsSummary)object; 
		writer.startNode("fields");
		context.convertAnother(fieldsSummary.fields);
		writer.endNode();
	}
	
	@Override
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		// The parent returns a plain TypedSummary, so copyTypedTo moves its values into a new
		// FieldsSummary, sharing the list reference, before the fields node is read.
		TypedSummary typedSummary = (TypedSummary)super.unmarshal(reader, context);
		FieldsSummary fieldsSummary = new FieldsSummary();
		typedSummary.copyTypedTo(fieldsSummary);
		{
			reader.moveDown();
			fieldsSummary.fields = (java.util.Map)context.convertAnother(context, java.util.Map.class);
			reader.moveUp();
		}
		return fieldsSummary;
	}
	
	public boolean canConvert(@SuppressWarnings("rawtypes") Class type) {
		return type.equals(FieldsSummary.class);
	}
}
