package app.analysis.ui;

import java.text.NumberFormat;
import java.util.Locale;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;

import t3.analysis.model.AnalysisResult;
import t3.analysis.model.FieldNode;
import t3.analysis.model.TypeNode;

/**
 * The result page of an analysis tab: the schema as a tree of fields, each with the types its
 * values had, how many documents held it and which share of the analysed documents that is.
 */
class DocumentWriter extends Composite {

	final AnalysisTab tab;
	AnalysisResult result;
	private final TreeViewer viewer;
	final Tree resultViewer;

	DocumentWriter(AnalysisTab tab) {
		super(tab.pageStack, SWT.NONE);
		this.tab = tab;
		setLayout(new FillLayout());
		viewer = new TreeViewer(this, SWT.BORDER | SWT.FULL_SELECTION);
		resultViewer = viewer.getTree();
		resultViewer.setHeaderVisible(true);
		resultViewer.setLinesVisible(true);
		viewer.setContentProvider(new SchemaContentProvider());
		addColumn("Field / type", 260, this::describe);
		addColumn("Count", 100, node -> NumberFormat.getNumberInstance(Locale.US).format(
				node instanceof FieldNode ? ((FieldNode) node).getCount() : ((TypeNode) node).getCount()));
		addColumn("Share of documents", 140, node -> node instanceof FieldNode
				? NumberFormat.getPercentInstance(Locale.US).format(((FieldNode) node).getGlobalProbability())
				: "");
		resultViewer.addFocusListener(new FocusGainedAdapter(this));
	}

	private void addColumn(String title, int width, java.util.function.Function<Object, String> text) {
		final TreeViewerColumn column = new TreeViewerColumn(viewer, SWT.NONE);
		column.getColumn().setText(title);
		column.getColumn().setWidth(width);
		column.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return text.apply(element);
			}
		});
	}

	private String describe(Object node) {
		if (node instanceof FieldNode) {
			final FieldNode field = (FieldNode) node;
			return field.isElementTypeSummary() ? "[elements]" : field.getName();
		}
		return ((TypeNode) node).getType().getDescription();
	}

	void setResult(AnalysisResult result) {
		this.result = result;
		viewer.setInput(result);
		viewer.expandToLevel(2);
	}

	/** Redraws the tree, e.g. after the connection's names changed. */
	void refresh() {
		viewer.refresh();
	}

	/** Fields hold their types; document and array types hold their fields and elements. */
	private static final class SchemaContentProvider implements ITreeContentProvider {

		@Override
		public Object[] getElements(Object input) {
			return ((AnalysisResult) input).schema.getRoot().getFields().toArray();
		}

		@Override
		public Object[] getChildren(Object parent) {
			if (parent instanceof FieldNode) {
				return ((FieldNode) parent).getTypes().toArray();
			}
			return ((TypeNode) parent).getChildren().toArray();
		}

		@Override
		public Object getParent(Object element) {
			return element instanceof FieldNode ? ((FieldNode) element).getParent()
					: ((TypeNode) element).getParent();
		}

		@Override
		public boolean hasChildren(Object element) {
			return getChildren(element).length > 0;
		}
	}
}
