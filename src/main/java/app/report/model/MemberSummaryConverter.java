/*
 * Extends the Summary format for MemberSummary. The parent's four nodes come first, then name,
 * instances, inDocumentProbability, parentMemberProbability and internalType. Reading runs the
 * parent first, which returns a plain Summary. copyFrom moves its four values into a new
 * MemberSummary, and the five member nodes are then read in the same order they were written.
 */
package app.report.model;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

public class MemberSummaryConverter extends SummaryConverter {

	public void marshal(Object object, HierarchicalStreamWriter writer, MarshallingContext context) {
		super.marshal(object, writer, context);
		MemberSummary memberSummary = (MemberSummary) object;
		writer.startNode("name");
		// name and internalType go in as raw node text; the map and the two doubles go through the
		// context.
		writer.setValue(memberSummary.name);
		writer.endNode();
		writer.startNode("instances");
		context.convertAnother(memberSummary.instances);
		writer.endNode();
		writer.startNode("inDocumentProbability");
		context.convertAnother(memberSummary.inDocumentProbability);
		writer.endNode();
		writer.startNode("parentMemberProbability");
		context.convertAnother(memberSummary.parentMemberProbability);
		writer.endNode();
		writer.startNode("internalType");
		writer.setValue(memberSummary.internalType);
		writer.endNode();
	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		Summary summary = (Summary) super.unmarshal(reader, context);
		MemberSummary memberSummary = new MemberSummary();
		// super.unmarshal builds a plain Summary, so without this copy the four base values read
		// from the first nodes would be dropped.
		memberSummary.copyFrom(summary);
		{
			reader.moveDown();
			memberSummary.name = reader.getValue();
			reader.moveUp();
			reader.moveDown();
			memberSummary.instances = (java.util.Map) context.convertAnother(context, java.util.Map.class);
			reader.moveUp();
			reader.moveDown();
			memberSummary.inDocumentProbability = (java.lang.Double) context.convertAnother(context, java.lang.Double.class);
			reader.moveUp();
			reader.moveDown();
			memberSummary.parentMemberProbability = (java.lang.Double) context.convertAnother(context, java.lang.Double.class);
			reader.moveUp();
			reader.moveDown();
			memberSummary.internalType = reader.getValue();
			reader.moveUp();
		}
		return memberSummary;
	}

	@Override
	public boolean canConvert(@SuppressWarnings("rawtypes") Class type) {
		// Exact class match only.
		return type.equals(MemberSummary.class);
	}
}
