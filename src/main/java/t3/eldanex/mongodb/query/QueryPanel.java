package t3.eldanex.mongodb.query;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import t3.utils.properties.AppSettings;
import t3.utils.swt.LayoutBuilder;

/**
 * The rows of one query builder section, one under the other. A row is dragged by its handle and
 * dropped on another row to move it there; while dragging, a line marks where it would land. The
 * section's document is built from the included rows in their order.
 */
public class QueryPanel extends Composite {

	/** What the builder around the panel does for its rows. */
	public interface Controller {

		/** Builds the query text again from the builder's sections. */
		void updateQuery();

		/** Moves the focus to the builder's field list. */
		void focusFields();

		/** The field names the rows propose. */
		String[] getFieldNames();

		/** Lays the builder out again after rows came or went. */
		void refreshLayout();

		/** Whether a row is being dragged. */
		void setDragging(boolean dragging);
	}

	private final Controller controller;
	private final List<Runnable> changeListeners = new ArrayList<>();
	private FieldEditorBase draggedEditor;
	private FieldEditorBase dropTargetEditor;
	/** The row a drop landed on, until the dragged row is reported too (see handleDrop). */
	private FieldEditorBase pendingDropTarget;

	public QueryPanel(Composite parent, int style, Controller controller) {
		super(parent, style);
		this.controller = controller;
		setLayout(LayoutBuilder.create().setColumns(1).setMargins(0, 0, 0, 0).setSpacing(0, 2).build());
		addPaintListener(this::paintDropMarker);
	}

	public Controller controller() {
		return controller;
	}

	/** Told after any row changed. */
	public void addChangeListener(Runnable listener) {
		changeListeners.add(listener);
	}

	public void notifyChanged() {
		changeListeners.forEach(Runnable::run);
	}

	/** Whether the rows' field names are proposed while typing (else with Ctrl+Space only), as the editor settings say. */
	public boolean suggestions() {
		return AppSettings.getInstance().getEditorSettings().isAutoProposalsEnabled();
	}

	/** The rows in their order. */
	public List<FieldEditorBase> getEditors() {
		List<FieldEditorBase> editors = new ArrayList<>();
		for (Control child : getChildren()) {
			if (child instanceof FieldEditorBase && !child.isDisposed()) {
				editors.add((FieldEditorBase) child);
			}
		}
		return editors;
	}

	public FieldEditorBase getDraggedEditor() {
		return draggedEditor;
	}

	public void setDraggedEditor(FieldEditorBase editor) {
		this.draggedEditor = editor;
	}

	public void setDropTargetEditor(FieldEditorBase editor) {
		this.dropTargetEditor = editor;
	}

	/**
	 * A drop is reported twice: first the row dropped on, then the row dragged. The dragged row is
	 * then put in the place of the row dropped on (above it when it came from below, else under it).
	 */
	public void handleDrop(FieldEditorBase editor) {
		if (pendingDropTarget == null) {
			pendingDropTarget = editor;
			return;
		}
		FieldEditorBase target = pendingDropTarget;
		pendingDropTarget = null;
		if (editor == null || editor == target || editor.isDisposed() || target.isDisposed()) {
			return;
		}
		List<FieldEditorBase> editors = getEditors();
		if (editors.indexOf(editor) > editors.indexOf(target)) {
			editor.moveAbove(target);
		} else {
			editor.moveBelow(target);
		}
		dropTargetEditor = null;
		layout(true, true);
		controller.updateQuery();
		notifyChanged();
	}

	/** Removes a row; the section keeps working with the others. */
	public void removeEditor(FieldEditorBase editor) {
		editor.dispose();
		layout(true, true);
		controller.refreshLayout();
		controller.updateQuery();
		notifyChanged();
	}

	/**
	 * The section's document, e.g. { "a": 1, "b": { "$slice": 2} }; empty when no row counts. A row
	 * whose field has no name yet (the one a section starts with) gives no entry.
	 */
	public String toDocumentString() {
		String entries = getEditors().stream().filter(e -> e.isIncluded() && !e.isEmpty())
				.map(FieldEditorBase::toProjectionString).filter(entry -> !entry.startsWith("\"\":"))
				.collect(Collectors.joining(", "));
		return entries.isEmpty() ? "" : "{ " + entries + " }";
	}

	private void paintDropMarker(PaintEvent event) {
		if (draggedEditor == null || dropTargetEditor == null || dropTargetEditor.isDisposed()) {
			return;
		}
		Rectangle bounds = dropTargetEditor.getBounds();
		event.gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION));
		event.gc.setLineWidth(2);
		event.gc.drawLine(bounds.x, bounds.y - 1, bounds.x + bounds.width, bounds.y - 1);
	}
}
