package t3.eldanex.gui.sqlexport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.utils.connman.Connection2;
import app.utils.document.DocumentField;
import app.utils.uuid.DocumentConverter;
import t3.utils.NamedThread;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.sqlexport.ExportProgress;
import t3.utils.sqlexport.ExportStats;
import t3.utils.sqlexport.MigrationHandle;
import t3.utils.sqlexport.MigrationUnit;
import t3.utils.sqlexport.mapping.MappingPreview;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.WidgetUtils;

/**
 * The detail of one export unit in the Migration To SQL tab: the tables its mapping makes with
 * the rows a few documents of its collection give them, or the SQL statements written for them;
 * the unit's options; the state of its last run. The collection can be scanned again (a new
 * mapping) and the unit run on its own.
 */
class ScanPanel extends Composite implements UpdateCallback
{
	/** Runs this unit alone. */
	final ActionHandler actionHandler;

	/** Shows or hides the unit's options. */
	final Button includeButton;

	/** The unit's options (incremental execution, preview kind). */
	final ExportOptionsPanel optionsPanel;

	private final ExportUnitColumn tab;
	private final MigrationUnit unit;
	private final Label statusLabel;
	private final StackLayout previewLayout;
	private final Composite previewStack;
	private final SqlTablesPanel tablesPanel;
	private final ActionDialog statementPanel;
	private List<DocumentField> previewDocuments = Collections.emptyList();

	ScanPanel(final Composite parent, final ExportUnitColumn tab, final MigrationUnit unit)
	{
		super(parent, SWT.NONE);
		this.tab = tab;
		this.unit = unit;
		this.actionHandler = new ActionHandler(tab, () -> Collections.singletonList(unit));
		setLayout(LayoutBuilder.plain().build());

		final Composite header = new Composite(this, SWT.NONE);
		header.setLayout(LayoutBuilder.withMargins().setNumColumns(5).setMargins(5, 5, 5, 0).build());
		header.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).build());
		final Label title = new Label(header, SWT.NONE);
		title.setText(unit.getSourceFullName());
		title.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.CENTER).setGrabExcessSpace(true, false).build());

		includeButton = new Button(header, SWT.TOGGLE);
		includeButton.setToolTipText("Show the unit's options");
		includeButton.setImage(IconRegistry2.getIcon(IconKey.IncludeMapping));
		includeButton.addSelectionListener(new IncludeMappingListener(this));

		final Button rescan = new Button(header, SWT.PUSH);
		rescan.setText("Scan Collection");
		rescan.setToolTipText("Read the collection again and suggest a new mapping");
		rescan.addSelectionListener(new ExecuteSelectionListener(this));

		final Button refresh = new Button(header, SWT.PUSH);
		refresh.setText("Refresh Preview");
		refresh.addSelectionListener(new ReloadListener(this));

		final Button run = new Button(header, SWT.PUSH);
		run.setText("Run Unit");
		run.setToolTipText("Migrate this unit only");
		run.addSelectionListener(new FieldActionListener(this));

		optionsPanel = new ExportOptionsPanel(this, tab, unit);
		optionsPanel.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).build());
		optionsPanel.setIncluded(false);

		statusLabel = new Label(this, SWT.NONE);
		statusLabel.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).build());

		previewStack = new Composite(this, SWT.NONE);
		previewStack.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, true).build());
		previewLayout = new StackLayout();
		previewStack.setLayout(previewLayout);
		tablesPanel = new SqlTablesPanel(previewStack, SWT.NONE);
		statementPanel = new ActionDialog(previewStack, SWT.NONE);
		statementPanel.setDocuments(previewDocuments);
		previewLayout.topControl = tablesPanel;

		loadPreviewDocuments();
	}

	/** Reads a few documents of the unit's collection for the preview, keeping the mapping. */
	private void loadPreviewDocuments()
	{
		final Connection2 source = tab.getConnection();
		if (source == null || !source.isConnected())
		{
			return;
		}
		new NamedThread(() -> {
			final List<Document> sample = ExportUnitColumn.readSample(source, unit);
			WidgetUtils.runInUi(() -> {
				if (isDisposed())
				{
					return;
				}
				final List<DocumentField> documents = new ArrayList<>();
				for (final Document document : sample)
				{
					documents.add(DocumentConverter.toRootField(document));
				}
				setPreviewDocuments(documents);
			});
		}, "Migration To SQL: Preview Documents").start();
	}

	/** Takes the documents the preview maps, and shows them. */
	void setPreviewDocuments(final List<DocumentField> documents)
	{
		this.previewDocuments = documents;
		refreshView();
	}

	/** Scans the unit's collection again: a new mapping from its documents, and a new preview. */
	void execute()
	{
		final Connection2 source = tab.getConnection();
		if (source == null || !source.isConnected())
		{
			statusLabel.setText("Connect the MongoDB source connection to scan the collection.");
			return;
		}
		statusLabel.setText("Scanning " + unit.getSourceFullName() + " ...");
		new NamedThread(() -> {
			final List<Document> sample = ExportUnitColumn.readSample(source, unit);
			WidgetUtils.runInUi(() -> {
				if (isDisposed())
				{
					return;
				}
				tab.applySample(unit, sample);
				statusLabel.setText("Scanned " + sample.size() + " document(s).");
				tab.markChanged();
				tab.refreshAll();
			});
		}, "Migration To SQL: Collection Scan").start();
	}

	@Override
	public void onUpdate()
	{
		refreshView();
	}

	/** Rebuilds the preview (tables or statements) from the unit's mapping and the documents. */
	void refreshView()
	{
		if (isDisposed())
		{
			return;
		}
		if (unit.getMongoSchemaMapping() != null)
		{
			final MappingPreview preview = new MappingPreview(unit.getMongoSchemaMapping(), previewDocuments);
			tablesPanel.setTableSource(preview);
			tablesPanel.setSchemaSource(preview);
			tablesPanel.refresh();
			statementPanel.setMapping(unit.getMongoSchemaMapping());
			statementPanel.setDocuments(previewDocuments);
			if (previewLayout.topControl == statementPanel)
			{
				statementPanel.requestUpdate(false);
			}
		}
		layout(true, true);
	}

	/** Shows the tables (0) or the SQL statements (1) of the mapping. */
	void showView(final int view)
	{
		previewLayout.topControl = view == 1 ? statementPanel : tablesPanel;
		previewStack.layout(true, true);
		refreshView();
	}

	/**
	 * Marks the preview as needing a rebuild after a setting of the job changed: a panel on
	 * screen rebuilds now, the others when they are next refreshed.
	 */
	void setActive(final boolean active)
	{
		if (active && isVisible())
		{
			refreshView();
		}
	}

	/** Shows how far the unit's running migration has come. */
	void showProgress(final ExportProgress progress)
	{
		statusLabel.setText(String.format("Running: %d%% (%d of %d document(s)), %d statement(s)", progress.getPercent(),
			progress.getDone(), progress.getTotal(), progress.getStats().getStatementCount()));
	}

	/** Shows what the unit's last run wrote, or the error it failed with, once it has ended. */
	void refreshResults()
	{
		final MigrationHandle handle = tab.finishHandle(unit);
		final Throwable error = tab.errors.get(unit);
		if (error != null)
		{
			statusLabel.setText("Failed: " + Objects.toString(error.getMessage(), error.getClass().getSimpleName()));
			layout(true, true);
			return;
		}
		if (handle == null)
		{
			statusLabel.setText("");
			return;
		}
		final ExportStats stats = (ExportStats) handle.getCloserSupplier().get();
		statusLabel.setText(String.format("Finished: %d row(s), %d statement(s) in %d ms", stats.getRowCount(),
			stats.getStatementCount(), stats.getDuration().toMillis()));
		layout(true, true);
	}
}
