/*
 * Base converter for Summary. It writes count, globalProbability, containingDocumentCount and
 * comments as four child nodes and reads them back by position into a new Summary. Subclass
 * converters call these methods first, so these four nodes lead every subclass's XML and a
 * subclass reader starts right after them.
 */
package app.report.model;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

public class SummaryConverter implements Converter {
	
	public void marshal(Object object, HierarchicalStreamWriter writer, MarshallingContext context) {
		Summary summary = (Summary)object;
		{
			writer.startNode("count");
			context.convertAnother(summary.count);
			writer.endNode();
			writer.startNode("globalProbability");
			context.convertAnother(summary.globalProbability);
			writer.endNode();
			writer.startNode("containingDocumentCount");
			context.convertAnother(summary.containingDocumentCount);
			writer.endNode();
			writer.startNode("comments");
			// comments is written as raw text, not through the context.
			writer.setValue(summary.comments);
			writer.endNode();
		}
	}
	
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		// Always builds a plain Summary; subclass converters copy its values into their own type
		// afterwards.
		Summary summary = new Summary();
		{
			reader.moveDown();
			summary.count = (java.lang.Long)context.convertAnother(context, java.lang.Long.class);
			reader.moveUp();
	
			reader.moveDown();
			summary.globalProbability = (java.lang.Double)context.convertAnother(context, java.lang.Double.class);
			reader.moveUp();
			reader.moveDown();
			summary.containingDocumentCount = (java.lang.Long)context.convertAnother(context, java.lang.Long.class);
			reader.moveUp();
			reader.moveDown();
			summary.comments = reader.getValue();
			reader.moveUp();
		}
		return summary;
	}
	
	public boolean canConvert(@SuppressWarnings("rawtypes") Class type) {
		// Exact match; a subclass of Summary is not claimed by this converter.
		return type.equals(Summary.class);
	}
}
