package t3.utils.explain.view;

import java.util.List;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.WidgetUtils;

/**
 * The winning plan of an explain document as a tree of stages, the last stage run at the top
 * and the stages feeding it below, each with the figures that show where time went (documents
 * returned and examined, keys examined, index used). "View JSON" shows the whole document.
 */
public class ExplainPlanPanel extends Composite {

	private static final String[] FIGURES = { "nReturned", "executionTimeMillisEstimate", "keysExamined",
			"docsExamined", "indexName" };

	private final Document explain;

	public ExplainPlanPanel(Composite parent, Document explain) {
		super(parent, SWT.NONE);
		this.explain = explain;
		setLayout(LayoutBuilder.create().columns(2).build());

		Document planner = explain.get("queryPlanner", Document.class);
		Label namespace = new Label(this, SWT.NONE);
		namespace.setText(planner == null ? "No plan recorded for this operation."
				: "Namespace: " + planner.get("namespace", ""));
		namespace.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).build());
		Button json = new Button(this, SWT.PUSH);
		json.setText("View JSON");
		json.addListener(SWT.Selection, e -> WidgetUtils.showDocumentDialog(getShell(), this.explain));

		Tree tree = new Tree(this, SWT.BORDER | SWT.FULL_SELECTION);
		tree.setHeaderVisible(true);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.horizontalSpan = 2;
		tree.setLayoutData(data);
		TreeColumn stage = new TreeColumn(tree, SWT.LEFT);
		stage.setText("Stage");
		stage.setWidth(WidgetUtils.scaleWidth(220));
		for (String figure : FIGURES) {
			TreeColumn column = new TreeColumn(tree, SWT.RIGHT);
			column.setText(figure);
			column.setWidth(WidgetUtils.scaleWidth(120));
		}
		Document winning = planner == null ? null : planner.get("winningPlan", Document.class);
		if (winning != null) {
			addStage(new TreeItem(tree, SWT.NONE), winning);
		}
	}

	/** The explain document shown. */
	public Document getExplain() {
		return explain;
	}

	/**
	 * Fills the item with the stage and adds its input stages below it: inputStage for a stage
	 * with one input, inputStages for those that merge several (OR, SORT_MERGE...).
	 */
	private void addStage(TreeItem item, Document stage) {
		item.setText(0, String.valueOf(stage.get("stage", "?")));
		for (int i = 0; i < FIGURES.length; i++) {
			Object value = stage.get(FIGURES[i]);
			item.setText(i + 1, value == null ? "" : String.valueOf(value));
		}
		Object input = stage.get("inputStage");
		if (input instanceof Document) {
			addStage(new TreeItem(item, SWT.NONE), (Document) input);
		}
		Object inputs = stage.get("inputStages");
		if (inputs instanceof List) {
			for (Object each : (List<?>) inputs) {
				if (each instanceof Document)
					addStage(new TreeItem(item, SWT.NONE), (Document) each);
			}
		}
		item.setExpanded(true);
	}
}
