package t3.eldanex.gui.aggregation;

import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * The list of the pipeline's stages: one row per stage with a checkbox that includes it in the
 * pipeline, its operator and the first line of its body. Rows can be dragged to reorder the
 * stages; the context menu offers the stage actions.
 */
class StageListEditor {

	final AggregationPanel panel;
	final CheckboxTableViewer viewer;
	/** Set while a row is dragged, so the selection changes of the drag open no stage. */
	boolean dragging;

	StageListEditor (final AggregationPanel panel, final Composite parent) {
		this.panel = panel;
		viewer = CheckboxTableViewer.newCheckList(parent, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
		final Table table = viewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		column(table, "#", 50);
		column(table, "Operator", 110);
		column(table, "Specification", 260);

		viewer.setContentProvider(new StageContentProvider(this));
		viewer.setCheckStateProvider(new StageCheckStateProvider(this));
		viewer.setLabelProvider(new StageLabels());
		viewer.addCheckStateListener(event -> {
			final PipelineStage stage = (PipelineStage) event.getElement();
			// A locked stage keeps its state; the box is set back.
			if (stage.isLocked())
				viewer.setChecked(stage, stage.isEnabled());
			else
				panel.setStageEnabled(stage, event.getChecked());
		});
		viewer.addSelectionChangedListener(event -> {
			if (!dragging && getSelectedStage() != null)
				panel.selectStage(getSelectedStage());
		});
		viewer.addDoubleClickListener(event -> {
			if (getSelectedStage() != null && panel.canOpenStage())
				panel.openStage(getSelectedStage());
		});
		table.addFocusListener(new StageFocusListener(this));

		final Menu menu = new Menu(table);
		menu.addMenuListener(new StageMenuListener(this, menu));
		table.setMenu(menu);

		final Transfer[] transfers = { TextTransfer.getInstance() };
		final DragSource source = new DragSource(table, DND.DROP_MOVE);
		source.setTransfer(transfers);
		source.addDragListener(new StageDragListener(this, table));
		final DropTarget target = new DropTarget(table, DND.DROP_MOVE);
		target.setTransfer(transfers);
		target.addDropListener(new DropTargetAdapter() {
			@Override
			public void drop(final DropTargetEvent event) {
				// The data is the dragged row's index; the row dropped on is the new place, and
				// a drop below the last row moves the stage to the end.
				final int from = Integer.parseInt((String) event.data);
				final int to = event.item == null ? panel.stages.size() - 1 : table.indexOf((TableItem) event.item);
				panel.moveStage(panel.stages.get(from), to - from);
			}
		});

		viewer.setInput(panel);
	}

	private static void column(final Table table, final String text, final int width) {
		final TableColumn column = new TableColumn(table, SWT.NONE);
		column.setText(text);
		column.setWidth(width);
	}

	/** The selected stage, or null when no row is selected. */
	PipelineStage getSelectedStage() {
		final IStructuredSelection selection = viewer.getStructuredSelection();
		return selection.isEmpty() ? null : (PipelineStage) selection.getFirstElement();
	}

	/** Shows the stages again, selecting the one given (null keeps no selection). */
	void refresh(final PipelineStage selected) {
		viewer.refresh();
		if (selected != null)
			viewer.setSelection(new StructuredSelection(selected), true);
	}

	/** The text of the three columns: position, operator, first line of the body. */
	private static class StageLabels extends LabelProvider implements ITableLabelProvider {

		@Override
		public Image getColumnImage(final Object element, final int columnIndex) {
			return null;
		}

		@Override
		public String getColumnText(final Object element, final int columnIndex) {
			final PipelineStage stage = (PipelineStage) element;
			switch (columnIndex) {
			case 0:
				return String.valueOf(stage.position);
			case 1:
				return stage.getStageName();
			default:
				final String body = stage.getStageBody() == null ? "" : stage.getStageBody().trim();
				final int end = body.indexOf('\n');
				return end < 0 ? body : body.substring(0, end) + " ...";
			}
		}
	}
}
