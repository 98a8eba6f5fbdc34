/*
 * Shows an aggregation in two tabs: a Pipeline tab whose three-column tree lists one row per
 * stage, and an Options tab holding a JSON editor. The constructor builds both tabs, and with them
 * the pipelineViewer and optionsEditor fields, so setResults can only be called after
 * construction. setResults turns each stage document into a numbered PipelineStage row and hands
 * the rows to the tree. It then writes the options and collation into the editor as formatted
 * JSON.
 */
package t3.utils;

import com.mongodb.AggregationOptions;

import java.util.ArrayList;
import java.util.List;

import org.bson.BsonValue;
import org.bson.Document;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;

import t3.eldanex.gui.aggregation.PipelineStage;
import t3.eldanex.gui.aggregation.pipeline.PipelineStageNode;
import t3.eldanex.gui.aggregation.pipeline.UiCallbacks;
import t3.utils.editor.EditorLanguage;
import t3.utils.editor.EditorContext;
import t3.utils.swt.AggregationToolBar;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.GridLayoutBuilder;

public class AggregationViewer {

	/**
	 * Package-visible and set only by createPipelineTab, so it stays null until the Pipeline tab
	 * is built.
	 */
	TreeViewer pipelineViewer;
	private EditorContext optionsEditor;

	public AggregationViewer(Composite parent) {
		buildTabs(parent);
	}

	private void buildTabs(Composite parent) {
		AggregationToolBar folder = new AggregationToolBar(parent, true);
		folder.setLayoutData(GridDataBuilder
				.create()
				.setGrabExcessSpace(true, true)
				.setAlignment(4, 4)
				.build());

		folder.addTab("Pipeline", createPipelineTab(folder));
		folder.addTab("Options", createOptionsTab(folder));
	}

	/**
	 * Maps a tree element to its stage: a PipelineStage is returned as is, a PipelineStageNode
	 * yields its stage field, and anything else, null included, gives null.
	 */
	final PipelineStage unwrapStage(Object stage) {

		if(stage instanceof PipelineStage) {
			return (PipelineStage) stage;
		}
		if(stage instanceof PipelineStageNode) {
			return ((PipelineStageNode) stage).stage;
		}

		return null;
	}

	private Composite createPipelineTab(CTabFolder tabFolder) {
		final Composite pipelineGroup = new Composite(tabFolder, SWT.NONE);

		pipelineViewer = new TreeViewer(pipelineGroup, SWT.BORDER
				| SWT.FULL_SELECTION
				| SWT.H_SCROLL
				| SWT.V_SCROLL);

		pipelineViewer.getTree().setLayoutData(GridDataBuilder
				.createFilled()
				.setGrabExcessSpace(true, true)
				.build());
		pipelineViewer.getTree().setHeaderVisible(true);
		// Grid lines are drawn on every platform except Windows.
		pipelineViewer.getTree().setLinesVisible(!Platform.isWindows());

		TreeViewerColumn stage = new TreeViewerColumn(pipelineViewer,
				SWT.NONE);
		stage.getColumn().setText("Stage #");
		stage.getColumn().setResizable(true);
		stage.setLabelProvider(new ArrayValue(this, pipelineGroup));

		TreeViewerColumn operator = new TreeViewerColumn(pipelineViewer,
				SWT.NONE);
		operator.getColumn().setText("Operator");
		operator.getColumn().setResizable(true);
		operator.setLabelProvider(new ColumnNode(this, pipelineGroup));

		TreeViewerColumn specification = new TreeViewerColumn(pipelineViewer,
				SWT.NONE);
		specification.getColumn().setText("Specification");
		specification.getColumn().setResizable(true);
		specification.setLabelProvider(new Command(this, pipelineGroup));

		final Tree pipelineTree = pipelineViewer.getTree();

		pipelineTree.addTreeListener(new TableDataset(this));

		TreeColumnLayout treeLayout = new TreeColumnLayout();
		// Weights 1, 2 and 9 split the width in a 1:2:9 ratio, so on a 1200-pixel tree the columns
		// get about 100, 200 and 900 pixels.
		treeLayout.setColumnData(stage.getColumn(),
				new ColumnWeightData(1, true));
		treeLayout.setColumnData(operator.getColumn(),
				new ColumnWeightData(2, true));
		treeLayout.setColumnData(specification.getColumn(),
				new ColumnWeightData(9, true));
		// The column layout goes on the parent composite, not the tree, because TreeColumnLayout
		// sizes the columns of the single tree inside that composite.
		pipelineGroup.setLayout(treeLayout);
		pipelineViewer.setContentProvider(new UiCallbacks());
		return pipelineGroup;
	}

	private void showStages(List results) {
		List pipelineStages = new ArrayList<>();
		int stageNumber = 1;
		// Each element must be a Document, otherwise the cast throws ClassCastException.
		for (Document aggregatedDocument : (List<Document>) results) {
			// The operator is the first key of the stage document, so an empty document throws
			// NoSuchElementException; for {$match: {...}} the operator is "$match".
			String aggregationOperator = aggregatedDocument.keySet().iterator().next();

			String aggregationFieldValue = JsonFormatter.toJson(
					DocumentConverter.getField(aggregatedDocument, aggregationOperator), 0)
					.replaceAll("\t", "    ");

			// Numbers start at 1 and rise by one per document, so two stages give rows 1 and 2.
			PipelineStage pipelineStage = PipelineStage.create(stageNumber++,
					aggregationOperator, aggregationFieldValue, false, true,
					false);
			pipelineStages.add(pipelineStage);
		}
		pipelineViewer.setInput(pipelineStages.toArray());
		pipelineViewer.refresh();

	}

	private Composite createOptionsTab(CTabFolder tabFolder) {
		final Composite optionsGroup = new Composite(tabFolder, SWT.NONE);
		optionsGroup.setLayout(GridLayoutBuilder.create().build());
		optionsGroup.setLayoutData(GridDataBuilder
				.create()
				.setAlignment(4, 4)
				.setGrabExcessSpace(true, true)
				.build());

		optionsEditor = new EditorContext(
				optionsGroup,
				Platform.isMac() ? 0 : SWT.BORDER,
				EditorLanguage.JAVA_JSON,
				1029);
		optionsEditor.setLayoutData(GridDataBuilder
				.create()
				.setGrabExcessSpace(true, true)
				.setAlignment(4, 4)
				.build());
		return optionsGroup;
	}

	public void setResults(List results, AggregationOptions options, BsonValue collation) {
		showStages(results);
		// Options and collation are rendered together into one JSON text for the editor.
		optionsEditor.setText(JsonFormatter.formatOptions(options, collation));
	}
}
