package t3.eldanex.gui.aggregation;

import org.apache.commons.math3.util.Pair;
import com.mongodb.AggregationOptions;
import com.mongodb.client.MongoCursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;

import org.bson.BsonString;
import org.bson.BsonValue;
import org.bson.Document;
import org.bson.json.JsonWriterSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.utils.connman.Connection2;
import t3.eldanex.gui.querycode.QueryCodeWidget;
import t3.eldanex.gui.querycode.StageNode;
import t3.eldanex.gui.views.DataView;
import t3.utils.codegen.mongoshell.MongoShellGenerator;
import t3.utils.editor.EditorContext;
import t3.utils.editor.EditorLanguage;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry2;
import t3.eldanex.gui.tour.AggregationTutorial;
import t3.utils.ad.enums.ExperimentGroup;
import t3.eldanex.mongodb.completion.AggregatePipelineCompletion;
import t3.eldanex.mongodb.completion.ContentAssistBase;
import t3.utils.completion.CommandSource;
import t3.utils.properties.AppSettings;
import t3.utils.swt.AggregationToolBar;
import t3.utils.query.model.AggregateQuery;
import t3.utils.settings.ViewSettings;
import t3.utils.swt.tabs.AppTabItem;
import t3.utils.swt.tabs.BaseTab;
import t3.utils.tree.ChangeEvent;
import t3.utils.tree.DatabaseNode;

/**
 * The aggregation editor of one collection. The pipeline is a list of stages (left), the stage
 * opened is edited in the bar and the body editor (right), and the tabs below show the documents
 * going into or coming out of a stage, the output of the whole pipeline and the pipeline as code.
 * Until the collection's index names are loaded (they are the hint choices) a loading label stands
 * in for the editor.
 */
public class AggregationPanel extends BaseTab implements DataView {

	/** The stages in pipeline order; a stage's position is its index plus one. */
	final List<PipelineStage> stages = new ArrayList<>();
	/** The collection's index names, offered as hints. */
	List<String> indexNames = Collections.emptyList();

	StackLayout stackLayout;
	Composite stackComposite;
	Control contentControl;

	CTabItem stageDataTab;
	CTabItem outputTab;
	CTabItem queryCodeTab;
	/** Whether the query code tab shows the current pipeline; editing a stage clears it. */
	boolean codeGenerated;
	/** Whether the output tab shows the current pipeline's output; editing a stage clears it. */
	boolean outputPopulated;

	private final String databaseName;
	private final String collectionName;

	private StageListEditor stageList;
	private QueryBar queryBar;
	private EditorContext bodyEditor;
	private AggregationToolBar resultsFolder;
	private Composite stageEditor;
	private Composite toolBarArea;
	private Composite stageDataHolder;
	private Composite outputHolder;
	private QueryCodeWidget codeWidget;
	private Button allowDiskUseButton;
	private Combo hintCombo;
	/** The stage shown in the bar and the body editor, or null. */
	private PipelineStage openedStage;

	protected AggregationPanel(final Composite parent, final int style, final Connection2 connection,
			final String databaseName, final String collectionName) {
		super(parent, style, connection);
		this.databaseName = databaseName;
		this.collectionName = collectionName;
		// The connection tree closes the editor when its database is dropped (closeViewsFor).
		app.eldanex.gui.AppWindow.getInstance().getTreeWrapper().addOpenedConnection(this);
		addDisposeListener(e -> app.eldanex.gui.AppWindow.getInstance().getTreeWrapper().removeOpenedConnection(this));
		setLayout(new GridLayout(1, false));

		stackComposite = new Composite(this, SWT.NONE);
		stackComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		stackLayout = new StackLayout();
		stackComposite.setLayout(stackLayout);
		final Label loading = new Label(stackComposite, SWT.CENTER);
		loading.setText("Loading indexes...");
		contentControl = createContent(stackComposite);
		stackLayout.topControl = contentControl;
		showFeatureTour();
	}

	/**
	 * The editor's tour, once per user and only for the experiment group that has tours: the
	 * stage editor, the stage list, the result tabs and the bar with Run, in that order.
	 */
	private void showFeatureTour() {
		if (AppSettings.instance().getGroup(ExperimentGroup.FeatureTour).equals("A")
				|| AppSettings.instance().getPreferences().getInt("feature_tour_aggregation_tab") == 1)
			return;
		AppSettings.instance().getPreferences().setInt("feature_tour_aggregation_tab", 1);
		AggregationTutorial.createInstance(getShell());
		final AggregationTutorial tour = AggregationTutorial.getInstance();
		getShell().addControlListener(ControlListener.controlMovedAdapter(e -> tour.updatePosition(false)));
		getShell().addControlListener(ControlListener.controlResizedAdapter(e -> tour.updatePosition(true)));
		tour.addStep(0, tour::showWelcome, null);
		tour.addStep(1, () -> tour.showOperatorStep(stageEditor), stageEditor);
		tour.addStep(2, () -> tour.showDebugStep(stageList.viewer.getTable()), stageList.viewer.getTable());
		tour.addStep(3, () -> tour.showPipelineStep(resultsFolder), resultsFolder);
		tour.addStep(4, () -> tour.showRunStep(toolBarArea), toolBarArea);
		tour.addStep(5, tour::showFinish, null);
		tour.showWelcome();
	}

	@Override
	public String getDatabase() {
		return databaseName;
	}

	@Override
	public String getCollection() {
		return collectionName;
	}

	/** The tab item the editor is shown in. */
	public AppTabItem getTab() {
		return getTabItem();
	}

	// ---------------------------------------------------------------- layout

	private Control createContent(final Composite parent) {
		final Composite content = new Composite(parent, SWT.NONE);
		content.setLayout(new GridLayout(1, false));
		createToolBar(content);

		final SashForm vertical = new SashForm(content, SWT.VERTICAL);
		vertical.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		final SashForm horizontal = new SashForm(vertical, SWT.HORIZONTAL);
		stageList = new StageListEditor(this, horizontal);

		stageEditor = new Composite(horizontal, SWT.NONE);
		stageEditor.setLayout(new GridLayout(1, false));
		queryBar = new QueryBar(this, stageEditor);
		queryBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		bodyEditor = new EditorContext(stageEditor, SWT.BORDER, EditorLanguage.JAVA_JSON,
				EditorContext.UNDO | EditorContext.LINE_NUMBERS | EditorContext.MATCH_BRACKETS);
		bodyEditor.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Completion in the open stage's body, after the enabled stages before it.
		bodyEditor.setContentAssist(new ContentAssistBase(new AggregatePipelineCompletion(
				new CommandSource(getConnection(), () -> databaseName), () -> databaseName, () -> collectionName,
				() -> new Pair<>(openedStage == null ? stages.size() : openedStage.position - 1, stages)),
				AppSettings.getInstance().getEditorSettings().isAutoProposalsEnabled(), () -> 0));
		horizontal.setWeights(new int[] { 40, 60 });

		resultsFolder = new AggregationToolBar(vertical, true);
		stageDataHolder = holder(resultsFolder);
		stageDataTab = tab(resultsFolder, "Stage Data", stageDataHolder);
		outputHolder = holder(resultsFolder);
		outputTab = tab(resultsFolder, "Pipeline Output", outputHolder);
		codeWidget = new QueryCodeWidget(resultsFolder, SWT.NONE, StageNode.AGGREGATION_EDITOR);
		queryCodeTab = tab(resultsFolder, "Query Code", codeWidget);
		resultsFolder.setSelection(stageDataTab);
		resultsFolder.addSelectionListener(new AggregationTabListener(this));
		showStatus(stageDataHolder, "Select a stage and show its input or output.", null);
		showStatus(outputHolder, "Run the pipeline to see its output.", this::runPipeline);
		vertical.setWeights(new int[] { 55, 45 });
		return content;
	}

	private void createToolBar(final Composite parent) {
		final Composite bar = new Composite(parent, SWT.NONE);
		toolBarArea = bar;
		bar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		bar.setLayout(new GridLayout(5, false));
		final ToolBar toolBar = new ToolBar(bar, SWT.FLAT | SWT.RIGHT);
		toolItem(toolBar, IconKey.Run, "Run", "Run the entire pipeline").addSelectionListener(new RunPipelineListener(this));
		toolItem(toolBar, IconKey.Add, "Add Stage", "Add a new stage at the end").addListener(SWT.Selection, e -> addNewStage(true));
		toolItem(toolBar, IconKey.Copy, "Copy Query", "Copy the aggregate query as shell code").addListener(SWT.Selection, e -> copyQuery());
		toolItem(toolBar, IconKey.Paste, "Paste Query", "Replace the pipeline by the one on the clipboard").addListener(SWT.Selection, e -> {
			if (canPasteQuery())
				pasteQuery();
			else
				MessageDialogs.showWarning(getShell(), "Paste Query", "The clipboard holds no aggregation pipeline.");
		});
		allowDiskUseButton = new Button(bar, SWT.CHECK);
		allowDiskUseButton.setText("Allow disk use");
		new Label(bar, SWT.NONE).setText("Hint:");
		hintCombo = new Combo(bar, SWT.DROP_DOWN);
		hintCombo.setLayoutData(new GridData(150, SWT.DEFAULT));
		extendToolBar(bar);
	}

	/** A place for subclasses to add their own controls to the editor's bar. */
	protected void extendToolBar(final Composite bar) {
	}

	private static ToolItem toolItem(final ToolBar toolBar, final IconKey icon, final String text, final String tip) {
		final ToolItem item = new ToolItem(toolBar, SWT.PUSH);
		item.setImage(IconRegistry2.getIcon(icon));
		item.setText(text);
		item.setToolTipText(tip);
		return item;
	}

	private static Composite holder(final CTabFolder folder) {
		final Composite holder = new Composite(folder, SWT.NONE);
		final GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		holder.setLayout(layout);
		return holder;
	}

	private static CTabItem tab(final CTabFolder folder, final String text, final Control control) {
		final CTabItem item = new CTabItem(folder, SWT.NONE);
		item.setText(text);
		item.setControl(control);
		return item;
	}

	/**
	 * Loads the collection's index names in the background, showing the loading label meanwhile;
	 * the hint combo offers them once they are there.
	 */
	protected void loadIndexNames() {
		stackLayout.topControl = stackComposite.getChildren()[0];
		stackComposite.layout(true);
		new Timer("aggregation-indexes", true).schedule(new IndexLoadTask(this, getConnection(), databaseName,
				collectionName, () -> {
					if (!hintCombo.isDisposed())
						hintCombo.setItems(indexNames.toArray(new String[0]));
				}), 0);
	}

	// ---------------------------------------------------------------- stages

	/** Adds an empty $match stage at the end; opens it when asked to. */
	public void addNewStage(final boolean open) {
		final PipelineStage stage = insertStage(stages.size());
		if (open)
			openStage(stage);
	}

	/** Adds an empty $match stage at the index (0 for first) and selects it. */
	PipelineStage insertStage(final int index) {
		applyStageEdits();
		final PipelineStage stage = PipelineStage.create(index + 1, "$match", "{\n\n}", false, true, true);
		stages.add(Math.max(0, Math.min(index, stages.size())), stage);
		stagesChanged(stage);
		return stage;
	}

	/** Adds a copy of the stage right after it. */
	void duplicateStage(final PipelineStage stage) {
		applyStageEdits();
		final PipelineStage copy = PipelineStage.create(stage.position + 1, stage.getStageName(), stage.getStageBody(),
				false, stage.isEnabled(), true);
		stages.add(stage.position, copy);
		stagesChanged(copy);
	}

	/** Moves the stage by the offset (negative is up), within the pipeline's bounds. */
	void moveStage(final PipelineStage stage, final int offset) {
		final int from = stages.indexOf(stage);
		final int to = Math.max(0, Math.min(stages.size() - 1, from + offset));
		if (from < 0 || from == to)
			return;
		stages.remove(from);
		stages.add(to, stage);
		stagesChanged(stage);
	}

	void deleteStage(final PipelineStage stage) {
		stages.remove(stage);
		if (stage == openedStage)
			openStage(null);
		stagesChanged(null);
	}

	/** Includes the stage in the pipeline or excludes it; a locked stage keeps its state. */
	void setStageEnabled(final PipelineStage stage, final boolean enabled) {
		if (stage.isLocked())
			return;
		stage.setEnabled(enabled);
		if (stage == openedStage)
			queryBar.setStage(stage);
		stagesChanged(stage);
	}

	/**
	 * After any change of the stages: renumbers them, shows the list again and marks the output
	 * and the code as out of date, filling again whichever of them is shown.
	 */
	void stagesChanged(final PipelineStage selected) {
		for (int i = 0; i < stages.size(); i++)
			stages.get(i).position = i + 1;
		stageList.refresh(selected);
		codeGenerated = false;
		outputPopulated = false;
		if (resultsFolder.getSelection() == queryCodeTab)
			generateCode();
	}

	/** Stages can be opened unless the editor is disabled (its connection is gone). */
	public boolean canOpenStage() {
		return !isContentDisabled();
	}

	/** Shows the stage in the bar and the body editor, first keeping the edits of the one shown. */
	public void openStage(final PipelineStage stage) {
		if (stage != openedStage)
			applyStageEdits();
		openedStage = stage;
		queryBar.setStage(stage);
		bodyEditor.setText(stage == null || stage.getStageBody() == null ? "" : stage.getStageBody());
		bodyEditor.setEditable(stage != null);
		if (stage != null) {
			stageList.refresh(stage);
			bodyEditor.setFocus();
		}
	}

	/** Selecting a stage in the list opens it. */
	public void selectStage(final PipelineStage stage) {
		if (canOpenStage() && stage != openedStage)
			openStage(stage);
	}

	/** Writes the operator and the body being edited into the opened stage. */
	void applyStageEdits() {
		if (openedStage == null || bodyEditor == null)
			return;
		final String name = queryBar.fieldCombo.getText().trim();
		final String body = bodyEditor.getText();
		if (!Objects.equals(name, openedStage.getStageName()) || !Objects.equals(body, openedStage.getStageBody())) {
			openedStage.setStageName(name);
			openedStage.setStageBody(body);
			stagesChanged(openedStage);
		}
	}

	/** Called when the stage list takes the focus: the edits of the opened stage are kept. */
	void stageTableFocused() {
		applyStageEdits();
	}

	// ---------------------------------------------------------------- queries

	/**
	 * The aggregate query of the enabled stages up to the position given (all stages for the
	 * pipeline's length), with the options of the bar.
	 *
	 * @throws IllegalArgumentException when a stage body is not valid JSON
	 */
	AggregateQuery buildQuery(final int lastPosition) {
		final List<Document> pipeline = new ArrayList<>();
		for (final PipelineStage stage : stages) {
			if (stage.position <= lastPosition && stage.isEnabled())
				pipeline.add(new Document(stage.getStageName(), parseBody(stage)));
		}
		final AggregationOptions.Builder options = AggregationOptions.builder();
		if (allowDiskUseButton.getSelection())
			options.allowDiskUse(true);
		final AggregateQuery query = AggregateQuery.create(databaseName, collectionName, pipeline, options.build());
		final String hint = hintCombo.getText().trim();
		if (!hint.isEmpty())
			query.setHint(hint.startsWith("{") ? org.bson.BsonDocument.parse(hint) : (BsonValue) new BsonString(hint));
		query.setConnection(getConnection());
		return query;
	}

	/** A stage body is a JSON value: mostly a document, a number for $limit, a string for $count. */
	static Object parseBody(final PipelineStage stage) {
		final String body = stage.getStageBody() == null || stage.getStageBody().isBlank() ? "{}" : stage.getStageBody();
		try {
			return Document.parse("{\"v\": " + body + "\n}").get("v");
		} catch (RuntimeException e) {
			throw new IllegalArgumentException("Stage " + stage.position + " (" + stage.getStageName() + ") is not valid JSON: "
					+ e.getMessage(), e);
		}
	}

	/**
	 * The pipeline as the query of the whole editor.
	 *
	 * @throws IllegalArgumentException when a stage body is not valid JSON
	 */
	protected AggregateQuery getQuery() {
		applyStageEdits();
		return buildQuery(stages.size());
	}

	/** Runs the whole pipeline and shows its output. */
	public void runPipeline() {
		resultsFolder.setSelection(outputTab);
		populateOutput();
	}

	/** Fills the output tab with the output of the whole pipeline. */
	void populateOutput() {
		applyStageEdits();
		outputPopulated = true;
		showResults(outputHolder, () -> buildQuery(stages.size()), this::populateOutput);
	}

	/** Shows the documents going into the stage, or coming out of it, in the stage data tab. */
	void showStageData(final PipelineStage stage, final PipelineDataScope scope) {
		if (stage == null)
			return;
		applyStageEdits();
		resultsFolder.setSelection(stageDataTab);
		final int last = scope == PipelineDataScope.Input ? stage.position - 1
				: scope == PipelineDataScope.Output ? stage.position : stages.size();
		stageDataTab.setText(scope == PipelineDataScope.Input ? "Input of Stage " + stage.position
				: "Output of Stage " + stage.position);
		showResults(stageDataHolder, () -> buildQuery(last), () -> showStageData(stage, scope));
	}

	/** Fills the query code tab with the current pipeline. */
	void generateCode() {
		try {
			codeWidget.setQuery(getQuery());
			codeGenerated = true;
		} catch (IllegalArgumentException e) {
			MessageDialogs.showError(getShell(), "Query Code", e.getMessage());
		}
	}

	private interface QuerySource {
		AggregateQuery get();
	}

	/**
	 * Runs the query and shows its cursor in the holder; a stage that does not parse or a failed
	 * run is shown as a message instead, with a button to try again.
	 */
	private void showResults(final Composite holder, final QuerySource source, final Runnable again) {
		for (final Control child : holder.getChildren())
			child.dispose();
		try {
			final AggregateQuery query = source.get();
			final MongoCursor<Document> cursor = query.execute();
			final ViewSettings settings = AppSettings.getInstance().getViewSettings();
			final AggregationToolbarPanel results = new AggregationToolbarPanel(holder, query, query, cursor, settings,
					this, again, settings.getResultsViewMode(), SWT.TOP);
			results.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		} catch (RuntimeException e) {
			Logger.warn(e, "Aggregation failed");
			for (final Control child : holder.getChildren())
				child.dispose();
			showStatus(holder, e.getMessage() == null ? e.toString() : e.getMessage(), again);
		}
		holder.layout(true, true);
	}

	private void showStatus(final Composite holder, final String message, final Runnable action) {
		final StatusLabelPanel status = new StatusLabelPanel(holder, action);
		status.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		status.setMessage(message);
		status.setEnabled(action != null);
	}

	/**
	 * Replaces the pipeline by the query's stages and takes its options. With a shell given, the
	 * user is asked first when the editor has stages.
	 */
	public void applyQuery(final Shell confirmParent, final AggregateQuery query) {
		if (confirmParent != null && !stages.isEmpty() && !MessageDialogs.confirm(confirmParent, "Aggregation Editor",
				"Replace the current pipeline with the one given?"))
			return;
		openStage(null);
		stages.clear();
		for (final Document stage : query.getPipeline()) {
			for (final Map.Entry<String, Object> entry : stage.entrySet()) {
				stages.add(PipelineStage.create(stages.size() + 1, entry.getKey(), toJson(entry.getValue()), false, true,
						false));
			}
		}
		if (query.getOptions() != null && query.getOptions().getAllowDiskUse() != null)
			allowDiskUseButton.setSelection(query.getOptions().getAllowDiskUse());
		final BsonValue hint = query.getHintValue();
		hintCombo.setText(hint == null ? "" : hint.isString() ? hint.asString().getValue() : hint.asDocument().toJson());
		stagesChanged(null);
		if (!stages.isEmpty())
			openStage(stages.get(0));
	}

	/** A stage body as indented JSON in the shell's notation. */
	static String toJson(final Object value) {
		final String json = new Document("v", value).toJson(JsonWriterSettings.builder()
				.outputMode(org.bson.json.JsonMode.SHELL).indent(true).build());
		// {"v": <value>} with the wrapper cut away and the value's lines moved back one level.
		final String inner = json.substring(json.indexOf(':') + 1, json.lastIndexOf('}')).trim();
		return inner.replace("\n  ", "\n");
	}

	/** Copies the aggregate query, as mongo shell code, to the clipboard. */
	void copyQuery() {
		try {
			final String code = new MongoShellGenerator().formatQuery(getQuery());
			final Clipboard clipboard = new Clipboard(getDisplay());
			try {
				clipboard.setContents(new Object[] { code }, new Transfer[] { TextTransfer.getInstance() });
			} finally {
				clipboard.dispose();
			}
		} catch (IllegalArgumentException e) {
			MessageDialogs.showError(getShell(), "Copy Query", e.getMessage());
		}
	}

	/** Whether the clipboard holds a pipeline: a JSON array of stages, alone or in shell code. */
	boolean canPasteQuery() {
		return parsePipeline(clipboardText()) != null;
	}

	/** Replaces the pipeline by the one on the clipboard, after asking. */
	void pasteQuery() {
		final List<Document> pipeline = parsePipeline(clipboardText());
		if (pipeline != null)
			applyQuery(getShell(), AggregateQuery.create(databaseName, collectionName, pipeline, null));
	}

	private String clipboardText() {
		final Clipboard clipboard = new Clipboard(getDisplay());
		try {
			return (String) clipboard.getContents(TextTransfer.getInstance());
		} finally {
			clipboard.dispose();
		}
	}

	/**
	 * The stages of the first JSON array in the text (e.g. the argument of aggregate(...)), or null
	 * when there is none or it holds anything but documents.
	 */
	static List<Document> parsePipeline(final String text) {
		if (text == null)
			return null;
		final int start = text.indexOf('[');
		final int end = text.lastIndexOf(']');
		if (start < 0 || end < start)
			return null;
		try {
			final Object stages = Document.parse("{\"p\": " + text.substring(start, end + 1) + "}").get("p");
			final List<Document> pipeline = new ArrayList<>();
			for (final Object stage : (List<?>) stages) {
				if (!(stage instanceof Document))
					return null;
				pipeline.add((Document) stage);
			}
			return pipeline;
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** Adds the editor's own items to the stage menu. */
	void appendMenuItems(final Menu menu) {
		new MenuItem(menu, SWT.SEPARATOR);
		final MenuItem code = new MenuItem(menu, SWT.PUSH);
		code.setText("Show Query Code");
		code.addListener(SWT.Selection, e -> {
			resultsFolder.setSelection(queryCodeTab);
			generateCode();
		});
	}

	// ---------------------------------------------------------------- DataView

	@Override
	public void setOpenedConnections(final List openedConnections) {
		if (!openedConnections.contains(getConnection()))
			disableContent();
	}

	@Override
	public int indexOfConnection(final Connection2 connection, final String database) {
		return connection == getConnection() && Objects.equals(database, databaseName) ? 0 : -1;
	}

	@Override
	public void onCollectionEvent(final Connection2 connection, final DatabaseNode database, final ChangeEvent event,
			final String collection) {
		// The output shown no longer stands for the collection's documents.
		if (connection == getConnection() && database != null && Objects.equals(database.getName(), databaseName)
				&& Objects.equals(collection, collectionName)) {
			Logger.info("Collection " + databaseName + "." + collectionName + " changed: " + event);
			outputPopulated = false;
		}
	}

	@Override
	public void onNodeChanged(final Connection2 connection, final String database, final String collection) {
		if (connection == getConnection() && Objects.equals(database, databaseName)
				&& (collection == null || Objects.equals(collection, collectionName)))
			outputPopulated = false;
	}
}
