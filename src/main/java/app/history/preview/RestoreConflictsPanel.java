/*
 * Computes restore conflicts for a chosen history action in its own tab, switching a stack layout
 * between a placeholder, a scanning page, a no-conflicts page and a comparison view. startScan
 * cancels any running scan and starts a non-batched SyncRunner; showResults then reads the job's
 * diff and marks the action's row with a conflict state, showing either the success page with a
 * fresh timestamp or the conflicting documents. Stop listeners registered here go into the base
 * class list that the stop button runs.
 */
package app.history.preview;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.evnorio.CollectionConfig;
import app.evnorio.ComparisonConfig;
import app.evnorio.FieldFilterMode;
import app.evnorio.MatchRuleList;
import t3.compare.sync.view.ComparisonView;
import app.history.HistoryModel;
import app.cache.secure.StoreException;
import app.capture.ActionType;
import app.capture.NanoTimeId;
import app.sync.SyncJob;
import app.sync.SyncJobBuilder;
import app.sync.SyncRunner;
import app.galtator.ui.ConflictState;
import app.galtator.ui.HistoryRow;
import app.utils.connman.Connection2;
import app.utils.docsview.DocsViewMode;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.swt.AggregationToolBar;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.WidgetUtils;
import t3.utils.swt.tabs.AppTabItem;

public class RestoreConflictsPanel extends ScanPanel {

    public RestoreConflictsPanel(AggregationToolBar toolBar, int style, Connection2 connection, String query, String sort, AppTabItem app) {
        super(toolBar, style, connection, query, sort);
        // The stack layout is a field initializer, so it exists once the superclass constructor
        // returns and can be installed here before the pages are built.
        this.setLayout(stackLayout);
        viewSettings = app;
        // createScanArea assigns the spinner used by startScan, and createNoConflictsPage assigns
        // statusLabel, so both must run before any scan result arrives.
        scanningPage = createScanArea(this);
        noConflictsPage = createNoConflictsPage(this);
        placeholderPage = createPlaceholderPage(this);
        stackLayout.topControl = placeholderPage;

        // Unlike the preview panel, the tab is only added, not selected.
        CTabItem item = WidgetUtils.createTabItem(toolBar, SWT.NONE);
        item.setText("Calculate restore conflicts");
        item.setControl(this);
    }

    @Override
    public void showPlaceholder() {
        this.showPage(placeholderPage, stackLayout);
    }

    public boolean isScanRunning() {
        return currentRun != null && currentRun.isRunning();
    }

    public void cancelScan() {
        if (currentRun != null && currentRun.isRunning()) {
            currentRun.cancel();
        }
    }

    @Override
    public CompletableFuture<SyncJob> startScan(HistoryRow action) throws StoreException {
        if (currentRun != null && currentRun.isRunning()) {
            currentRun.cancel();
        }
        showPage(scanningPage, stackLayout);
        spinner.start();
        // Source and target settings are the same connection id, query and sort with "{}" in the
        // remaining two fields.
        CollectionConfig srcDummy = new CollectionConfig(connection.getId(), query, sort, "{}", "{}");
        CollectionConfig dstDummy = new CollectionConfig(connection.getId(), query, sort, "{}", "{}");
        ComparisonConfig dummy = new ComparisonConfig(srcDummy, dstDummy, true, new MatchRuleList(), FieldFilterMode.ALL_FIELDS, new MatchRuleList(), new MatchRuleList());
        NanoTimeId source = action.item.getActionKind();
        ActionType actionType = action.item.getChangeLocator();
        // Batched is false here, while the preview panel builds the same job with batched true.
        SyncJob dummyJob = new SyncJobBuilder()
                .withConnection(connection)
                .withAction(actionType)
                .withSource(source)
                .withBatched(false)
                .withTarget(dummy)
                .build();
        currentRun = new SyncRunner(dummyJob);
        return currentRun.runAll();
    }

    /**
     * A new comparison view is built on every call, even when no conflicts are found, and the
     * previous one is disposed first.
     */
    public void showResults(SyncJob data, HistoryRow action) {
        try {
            if (conflictsView != null) {
                conflictsView.dispose();
            }
            conflictsView = new RestoreConflictsView(this, this, DocsViewMode.DEFAULT, connection, true, true, data, action);
            conflictsView.setViewSettings(viewSettings);
            HistoryModel conflicts = data.getDiff();
            ActionType actionType = data.getAction();
            ComparisonConfig filter = data.getTarget();
            // The target config supplies the collection name used as the second title.
            CollectionConfig before = filter.getTargetConfig();
            // An empty filter from the diff means no conflicts: the row is marked NO_CONFLICTS and
            // the success text is re-timestamped. Otherwise the row is marked CONFLICTS_EXIST and
            // the view gets the diff's entries, items and filter.
            if (conflicts.getFilter().isEmpty()) {
                action.conflictState = ConflictState.NO_CONFLICTS;
                updateNoConflictsText();
                showPage(noConflictsPage, stackLayout);
            } else {
                action.conflictState = ConflictState.CONFLICTS_EXIST;
                conflicts.rebuildEntries();
                conflictsView.setConnection(connection);
                conflictsView.setEntries(conflicts.getSortedEntries());
                // The first title names a virtual document of history plus live data for Update
                // actions and Collection History for any other type; the second is always the
                // collection name.
                if (actionType == ActionType.Update) {
                    conflictsView.setTitles("Virtual document (Collection History + Live data)", before.getCollectionName());
                } else {
                    conflictsView.setTitles("Collection History", before.getCollectionName());
                }
                conflictsView.setConfig(filter);
                conflictsView.setItems(conflicts.getItems());
                conflictsView.setFilter(conflicts.getFilter());
                conflictsView.setSelectedIndex(0);
                showPage(conflictsView, stackLayout);
            }
        } catch (StoreException ex) {
            // Rethrown unchecked because this method declares no checked exceptions.
            throw new CompletionException(ex);
        }
    }

    /**
     * Same centred layout as the preview placeholder, but with a fill layout on the panel and a
     * message about conflicts.
     */
    private Composite createPlaceholderPage(Composite parent) {
        Composite panel = new Composite(parent, SWT.V_SCROLL);
        panel.setLayout(LayoutBuilder.createFill()
                .build()
        );
        panel.setLayoutData(GridDataBuilder.create()
                .setAlignment(SWT.FILL, SWT.FILL)
                .setSpan(1, 1)
                .setGrabExcessSpace(true, true)
                .build()
        );
        panel.getVerticalBar().setVisible(false);

        Label placeHolder = new Label(panel, SWT.NONE);
        placeHolder.setLayoutData(GridDataBuilder.createFilled()
                .setAlignment(SWT.FILL, SWT.FILL)
                .setGrabExcessSpace(true, true)
                .build()
        );

        Label img = new Label(panel, SWT.NONE);
        img.setImage(IconRegistry2.getIcon(IconKey.Info));
        img.setLayoutData(GridDataBuilder.createFilled()
                .setAlignment(SWT.FILL, SWT.CENTER)
                .setGrabExcessSpace(true, false)
                .build()
        );
        img.setAlignment(SWT.CENTER);

        Label label = new Label(panel, SWT.WRAP);
        label.setLayoutData(GridDataBuilder.createFilled()
                .setAlignment(SWT.CENTER, SWT.CENTER)
                .setGrabExcessSpace(true, false)
                .build()
        );
        label.setText("Please select an action from the list to see conflicts.");
        label.setAlignment(SWT.CENTER);

        placeHolder = new Label(panel, SWT.NONE);
        placeHolder.setLayoutData(GridDataBuilder.createFilled()
                .setAlignment(SWT.FILL, SWT.FILL)
                .setGrabExcessSpace(true, true)
                .build()
        );
        return panel;
    }

    /**
     * Spacer labels above and below grab the spare height to centre the success icon and status
     * text.
     */
    private Composite createNoConflictsPage(Composite parent) {
        Composite wrapperPanel = new Composite(parent, SWT.NONE);
        wrapperPanel.setLayout(LayoutBuilder.createGrid()
                .setNumColumns(1)
                .setEqualWidth(false)
                .setSpacing(0,0)
                .setPadding(0,0)
                .setMargins(0, 0, 0, 0)
                .build()
        );
        wrapperPanel.setLayoutData(GridDataBuilder.create()
                .setAlignment(SWT.FILL, SWT.FILL)
                .setSpan(1, 1)
                .setGrabExcessSpace(true, true)
                .build()
        );
        Label placeHolder = new Label(wrapperPanel, SWT.NONE);
        placeHolder.setLayoutData(GridDataBuilder.createFilled()
                .setAlignment(SWT.FILL, SWT.FILL)
                .setGrabExcessSpace(true, true)
                .build()
        );
        Label img = new Label(wrapperPanel, SWT.WRAP);
        img.setImage(IconRegistry2.getIcon(IconKey.Success));
        img.setLayoutData(GridDataBuilder.createFilled()
                .setAlignment(SWT.CENTER, SWT.CENTER)
                .setGrabExcessSpace(true, false)
                .build()
        );
        statusLabel = new Label(wrapperPanel, SWT.WRAP);
        statusLabel.setLayoutData(GridDataBuilder.createFilled()
                .setIndent(-1, 10)
                .setAlignment(SWT.CENTER, SWT.CENTER)
                .setGrabExcessSpace(true, false)
                .build()
        );
        // statusLabel is assigned just above, which updateNoConflictsText needs; showResults sets
        // the text again for each scan that finds no conflicts.
        updateNoConflictsText();
        statusLabel.setAlignment(SWT.CENTER);
        placeHolder = new Label(wrapperPanel, SWT.NONE);
        placeHolder.setLayoutData(GridDataBuilder.createFilled()
                .setAlignment(SWT.FILL, SWT.FILL)
                .setGrabExcessSpace(true, true)
                .build()
        );
        return wrapperPanel;
    }
    
    /**
     * The time comes from the local clock in the default locale's medium date-time style, so it
     * records when the result was shown rather than when the scan started.
     */
    private void updateNoConflictsText() {
        String time = LocalDateTime.now().format(DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM));
        statusLabel.setText("No restore conflicts found as of " + time + ".\nThis action is safe to restore.");
    }

    /**
     * The history list was read again, with no action selected (a restored, removed or emptied one
     * is gone): the placeholder shows until one is picked.
     */
    public void reloadContent() {
        showPlaceholder();
    }

    /**
     * Callbacks added here run first when the stop button is pressed, before the scan is
     * cancelled.
     */
    public void addStopListener(Runnable listener) {
        stopCallbacks.add(listener);
    }

    @Override
    protected String getStatusMessage() {
        return "Calculating restore conflicts. Please wait, this may take a while.";
    }

    /**
     * statusLabel is set only in createNoConflictsPage; conflictsView is the only field that
     * changes later, being replaced by each showResults call.
     */
    private final StackLayout stackLayout = new StackLayout();
    private final Composite placeholderPage;
    private final Composite scanningPage;
    private final Composite noConflictsPage;
    private Label statusLabel;
    private ComparisonView conflictsView;
    private final AppTabItem viewSettings;

}
