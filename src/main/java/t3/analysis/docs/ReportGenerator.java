package t3.analysis.docs;

import java.io.File;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import app.docx.template.DocumentWriter;
import app.docx.template.HeadingLevel;
import app.docx.template.PathEntry;
import app.docx.template.ProgressListener;
import app.docx.template.SchemaEntryCollector;
import app.docx.template.TextBuilder;
import t3.analysis.model.AnalysisResult;
import t3.analysis.model.FieldNode;
import t3.analysis.model.SchemaNode;
import t3.analysis.model.TypeNode;
import t3.utils.NamedThread;
import t3.utils.swt.WidgetUtils;

/**
 * Writes an analysis result as a document: a cover with the source, the query the documents
 * were selected by, then one heading per field (nested fields one level deeper) telling how often
 * it occurs and which types its values had.
 */
public class ReportGenerator extends SchemaEntryCollector {

	public ReportGenerator(AnalysisResult model) {
		super(model);
	}

	/**
	 * Builds and writes the document on a background thread; progress texts reach the listener
	 * on the display thread of the parent.
	 */
	public CompletableFuture<File> generate(Composite parent, DocumentWriter writer, File file,
			ProgressListener listener) {
		final CompletableFuture<File> result = new CompletableFuture<>();
		final Display display = parent.getDisplay();
		final ProgressListener innerListener = text -> {
			if (!result.isCancelled() && !display.isDisposed()) {
				display.asyncExec(() -> listener.setText(text));
			}
		};
		innerListener.setText("Generating document body...");
		new NamedThread(() -> {
			try {
				write(writer);
				writer.writeFile(file, innerListener);
				WidgetUtils.complete(result, file);
			} catch (Exception exc) {
				Logger.error(exc, "Unexpected exception while generating documentation.");
				WidgetUtils.completeExceptionally(result, exc);
			}
		}, "Documentation writer").start();
		return result;
	}

	private void write(DocumentWriter writer) {
		final AnalysisResult result = (AnalysisResult) model;
		final long documents = result.root.getCount();
		writer.addRow("Source", "Connection", "", String.valueOf(result.getConnectionName()));
		writer.addRow("Source", "Database", "", String.valueOf(result.getDatabaseName()));
		writer.addRow("Source", result.getSource().isView() ? "View" : "Collection", "",
				String.valueOf(result.getCollectionName()));
		writer.addRow("Analysis", "Documents analysed", "", format(documents));
		writer.addRow("Analysis", "Documents in the collection", "", format(result.getTotalCount()));
		if (result.getStartDate() != null) {
			writer.addRow("Analysis", "Started", "", result.getStartDate().toString());
		}
		// The table of contents goes after the cover.
		writer.addPageBreak();

		writer.addHeading(HeadingLevel.Heading1, "Selected documents");
		writer.addTimedEntry(result.getQuery(), result.getSort(), result.getLimit());

		writer.addHeading(HeadingLevel.Heading1, "Fields");
		for (PathEntry entry : entries) {
			if (!(entry.schemaNode instanceof FieldNode) || ((FieldNode) entry.schemaNode).isRoot()) {
				continue;
			}
			final FieldNode field = (FieldNode) entry.schemaNode;
			writer.addHeading(headingFor(field), field.isElementTypeSummary() ? "Array elements" : field.getName());
			final TextBuilder text = writer.getBuilder();
			text.addText("The field").addPath(field).addText("occurs in")
					.addBold(format(field.getCount()))
					.addText("of " + format(documents) + " documents ("
							+ NumberFormat.getPercentInstance(Locale.US).format(field.getGlobalProbability()) + ").");
			text.addLineBreak().addText("Types:");
			for (TypeNode type : field.getTypes()) {
				text.addItalic(type.getType().getDescription()).addText("(" + format(type.getCount()) + ")");
			}
			writer.addFragment(text.build());
			if (!field.getComments().isEmpty()) {
				writer.addText(field.getComments());
			}
		}
	}

	/** Top-level fields are second-level headings under "Fields"; each nesting goes one deeper. */
	private static HeadingLevel headingFor(FieldNode field) {
		int depth = 0;
		for (SchemaNode n : field.getPath()) {
			if (n instanceof FieldNode && !((FieldNode) n).isRoot()) {
				depth++;
			}
		}
		return HeadingLevel.values()[Math.min(depth, HeadingLevel.values().length - 1)];
	}

	private static String format(long n) {
		return NumberFormat.getNumberInstance(Locale.US).format(n);
	}
}
