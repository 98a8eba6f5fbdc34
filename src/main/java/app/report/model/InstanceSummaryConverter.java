/*
 * Adds four nested TypedSummary nodes, longInstance, intInstance, doubleInstance and
 * decimalInstance, after the typed summary nodes the parent converter writes. Reading follows the
 * same sequence. The parent consumes its nodes and returns a TypedSummary, and copyTypedTo moves
 * its values into a new InstanceSummary. The four nested nodes are then read in the order they
 * were written.
 */
package app.report.model;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

public class InstanceSummaryConverter extends TypedSummaryConverter {
	@Override
	public void marshal(Object object, HierarchicalStreamWriter writer, MarshallingContext context) {
		super.marshal(object, writer, context);
		InstanceSummary instanceSummary = (InstanceSummary)object;
		writer.startNode("longInstance");
		context.convertAnother(instanceSummary.longInstance);
		writer.endNode();
		writer.startNode("intInstance");
		context.convertAnother(instanceSummary.intInstance);
		writer.endNode();
		writer.startNode("doubleInstance");
		context.convertAnother(instanceSummary.doubleInstance);
		writer.endNode();
		writer.startNode("decimalInstance");
		context.convertAnother(instanceSummary.decimalInstance);
		writer.endNode();
	}
	
	@Override
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		TypedSummary typedSummary = (TypedSummary)super.unmarshal(reader, context);
		InstanceSummary instanceSummary = new InstanceSummary();
		typedSummary.copyTypedTo(instanceSummary);
		{
			reader.moveDown();
			// Each nested node is read as a TypedSummary through the context, so its own Summary
			// and TypedSummary children are consumed before moveUp.
			instanceSummary.longInstance = (app.report.model.TypedSummary)context.convertAnother(context, app.report.model.TypedSummary.class);
			reader.moveUp();
			reader.moveDown();
			instanceSummary.intInstance = (app.report.model.TypedSummary)context.convertAnother(context, app.report.model.TypedSummary.class);
			reader.moveUp();
			reader.moveDown();
			instanceSummary.doubleInstance = (app.report.model.TypedSummary)context.convertAnother(context, app.report.model.TypedSummary.class);
			reader.moveUp();
			// the decimal node may be absent; an empty summary is used then
			if(reader.hasMoreChildren()) {
				reader.moveDown();
				instanceSummary.decimalInstance = (app.report.model.TypedSummary)context.convertAnother(context, app.report.model.TypedSummary.class);
				reader.moveUp();
			} else {
				// After unmarshal decimalInstance is therefore never null, while the other three
				// hold whatever the context returned.
				instanceSummary.decimalInstance = new app.report.model.TypedSummary();
			}
		}
		return instanceSummary;
	}
	
	public boolean canConvert(@SuppressWarnings("rawtypes") Class type) {
		// Exact match on InstanceSummary only.
		return type.equals(InstanceSummary.class);
	}
}
