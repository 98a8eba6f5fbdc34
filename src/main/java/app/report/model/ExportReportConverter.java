/*
 * Writes an export report as a flat, fixed sequence of twenty child nodes and reads it back by
 * position. Plain strings go into node text with setValue and come back with getValue. The summary
 * tree, timestamps, booleans and numbers go through the context, so the converters registered for
 * MemberSummary, Date and the boxed primitives handle them. unmarshal never looks at element
 * names, so the marshal and unmarshal lists must stay in the same order. A field added at the end
 * can be made optional with a hasMoreChildren check, as isView is.
 */
package app.report.model;

import com.google.common.base.Strings;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

public class ExportReportConverter implements Converter {

	@Override
	public void marshal(Object object, HierarchicalStreamWriter writer, MarshallingContext context) {
		// Cast to ExportBase, so any ExportBase instance is written the same way.
		ExportBase report = (ExportBase)object;
		{
			writer.startNode("topLevelDoc");
			context.convertAnother(report.topLevelDoc);
			writer.endNode();
			writer.startNode("connectionInfoId");
			writer.setValue(report.connectionInfoId);
			writer.endNode();
			writer.startNode("connectionInfo");
			writer.setValue(report.connectionInfo);
			writer.endNode();
			writer.startNode("userName");
			// nullToEmpty turns a missing user name into an empty value; on load it comes back
			// empty rather than null.
			writer.setValue(Strings.nullToEmpty(report.userName));
			writer.endNode();
			writer.startNode("database");
			writer.setValue(report.database);
			writer.endNode();
			writer.startNode("collection");
			writer.setValue(report.collection);
			writer.endNode();
			writer.startNode("startTimestamp");
			context.convertAnother(report.startTimestamp);
			writer.endNode();
			writer.startNode("endTimestamp");
			context.convertAnother(report.endTimestamp);
			writer.endNode();
			writer.startNode("path");
			writer.setValue(report.path);
			writer.endNode();
			writer.startNode("file");
			writer.setValue(report.file);
			writer.endNode();
			writer.startNode("queryBase");
			writer.setValue(report.queryBase);
			writer.endNode();
			writer.startNode("sortBase");
			writer.setValue(report.sortBase);
			writer.endNode();
			writer.startNode("isSaved");
			context.convertAnother(report.isSaved);
			writer.endNode();
			writer.startNode("limit");
			// limit is a String written through the context; unmarshal reads its node text
			// directly with getValue.
			context.convertAnother(report.limit);
			writer.endNode();
			writer.startNode("docLimit");
			context.convertAnother(report.docLimit);
			writer.endNode();
			writer.startNode("isOmitArrayElements");
			context.convertAnother(report.isOmitArrayElements);
			writer.endNode();
			writer.startNode("isAborted");
			context.convertAnother(report.isAborted);
			writer.endNode();
			writer.startNode("isError");
			context.convertAnother(report.isError);
			writer.endNode();
			writer.startNode("totalDocs");
			context.convertAnother(report.totalDocs);
			writer.endNode();
			writer.startNode("isView");
			context.convertAnother(report.isView);
			writer.endNode();
		}
	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		// Always builds an ExportReport, whichever ExportBase instance was written.
		ExportReport report = new ExportReport();
		{
			reader.moveDown();
			// The first child holds the whole summary tree; the MemberSummary converter consumes
			// it and all its nested nodes before the reader returns here.
			report.topLevelDoc = (app.report.model.MemberSummary)context.convertAnother(context, app.report.model.MemberSummary.class);
			reader.moveUp();
			reader.moveDown();
			report.connectionInfoId = reader.getValue();
			reader.moveUp();
			reader.moveDown();
			report.connectionInfo = reader.getValue();
			reader.moveUp();
			reader.moveDown();
			report.userName = reader.getValue();
			reader.moveUp();
			reader.moveDown();
			report.database = reader.getValue();
			reader.moveUp();
			reader.moveDown();
			report.collection = reader.getValue();
			reader.moveUp();
			reader.moveDown();
			report.startTimestamp = (java.util.Date)context.convertAnother(context, java.util.Date.class);
			reader.moveUp();
			reader.moveDown();
			report.endTimestamp = (java.util.Date)context.convertAnother(context, java.util.Date.class);
			reader.moveUp();
			reader.moveDown();
			report.path = reader.getValue();
			reader.moveUp();
			reader.moveDown();
			report.file = reader.getValue();
			reader.moveUp();
			reader.moveDown();
			report.queryBase = reader.getValue();
			reader.moveUp();
			reader.moveDown();
			report.sortBase = reader.getValue();
			reader.moveUp();
			reader.moveDown();
			// Booleans and numbers come back boxed and are unboxed into the primitive fields.
			report.isSaved = (java.lang.Boolean)context.convertAnother(context, java.lang.Boolean.class);
			reader.moveUp();
			reader.moveDown();
			report.limit = reader.getValue();
			reader.moveUp();
			reader.moveDown();
			report.docLimit = (java.lang.Integer)context.convertAnother(context, java.lang.Integer.class);
			reader.moveUp();
			reader.moveDown();
			report.isOmitArrayElements = (java.lang.Boolean)context.convertAnother(context, java.lang.Boolean.class);
			reader.moveUp();
			reader.moveDown();
			report.isAborted = (java.lang.Boolean)context.convertAnother(context, java.lang.Boolean.class);
			reader.moveUp();
			reader.moveDown();
			report.isError = (java.lang.Boolean)context.convertAnother(context, java.lang.Boolean.class);
			reader.moveUp();
			reader.moveDown();
			report.totalDocs = (java.lang.Long)context.convertAnother(context, java.lang.Long.class);
			reader.moveUp();
			// the isView node may be absent
			if(reader.hasMoreChildren()) {
				// When no child remains, isView keeps the false it got from new ExportReport().
				reader.moveDown();
				report.isView = (java.lang.Boolean)context.convertAnother(context, java.lang.Boolean.class);
				reader.moveUp();
			}
		}
		return report;
	}

	@Override
	public boolean canConvert(@SuppressWarnings("rawtypes") Class type) {
		// isAssignableFrom matches ExportReport and its supertypes, ExportBase among them, so an
		// object declared as ExportBase is also claimed.
		return type.isAssignableFrom(ExportReport.class);
	}
}
