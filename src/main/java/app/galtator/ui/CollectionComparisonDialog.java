package app.galtator.ui;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.cache.secure.StoreException;
import app.capture.ActionType;
import app.evnorio.CollectionConfig;
import app.history.HistoryModel;
import app.restore.model.DocumentId;
import app.restore.model.IdSet;
import app.sync.SyncJob;
import app.utils.connman.Connection2;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.tabs.AppTabItem;

/**
 * Asks how to restore the documents of a history action that conflict with the collection as it
 * is now: the conflicting documents are shown as the history holds them beside their live
 * versions, and the user either applies one choice to all of them or decides per document whether
 * it overwrites the live one, is inserted under a new _id, or is skipped.
 */
class CollectionComparisonDialog extends BaseDialog {

    static final int PAGE_SIZE = 50;

    private static final String OVERWRITE = "Overwrite the live document";
    private static final String INSERT_AS_NEW = "Insert as a new document";
    private static final String SKIP = "Skip";
    private static final String[] CHOICES = { OVERWRITE, INSERT_AS_NEW, SKIP };

    final String collectionName;
    final Connection2 connection;
    final CollectionConfig sourceConfig;
    final CollectionConfig targetConfig;
    final SyncJob job;
    final AppTabItem tabItem;

    /** The conflicting documents, shown a page at a time. */
    ConflictPagedView pagedView;
    /** End (exclusive) of the page shown. */
    int pageOffset = PAGE_SIZE;

    private final Map<DocumentId, String> choices = new LinkedHashMap<>();
    private Button applyToAllButton;
    private Combo applyToAllCombo;
    private TableViewer oneByOneViewer;

    private ConflictResolutionMode resolution = ConflictResolutionMode.APPLY_TO_ALL;
    private final IdSet overwrites = IdSet.empty();
    private final IdSet insertAsNew = IdSet.empty();
    private final IdSet skipped = IdSet.empty();

    CollectionComparisonDialog(Shell shell, String collectionName, Connection2 connection, CollectionConfig sourceConfig,
            CollectionConfig targetConfig, SyncJob job, AppTabItem tabItem) {
        super(shell, true);
        this.collectionName = collectionName;
        this.connection = connection;
        this.sourceConfig = sourceConfig;
        this.targetConfig = targetConfig;
        this.job = job;
        this.tabItem = tabItem;
        HistoryModel diff = job.getDiff();
        if (diff != null) {
            for (DocumentId id : diff.getFilter()) {
                choices.put(id, OVERWRITE);
            }
        }
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Restore conflicts in " + collectionName);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout(1, false));

        Label intro = new Label(area, SWT.WRAP);
        intro.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).build());
        intro.setText(choices.size() + " document(s) changed since this action was recorded. Choose how they are restored.");

        createToolbar(area);

        SashForm sash = new SashForm(area, SWT.VERTICAL);
        GridData sashData = GridDataBuilder.createFilled().setGrabExcessSpace(true, true).build();
        sashData.widthHint = 900;
        sashData.heightHint = 560;
        sash.setLayoutData(sashData);
        try {
            pagedView = new ConflictPagedView(sash, connection, job);
            HistoryModel diff = job.getDiff();
            diff.rebuildEntries();
            pagedView.setEntries(diff.getSortedEntries());
            pagedView.setTitles("Collection History", targetConfig.getCollectionName() + " (live)");
            pagedView.setItems(diff.getItems());
            pagedView.setFilter(diff.getFilter());
            pagedView.showRange(0, PAGE_SIZE);
        } catch (StoreException e) {
            Logger.error(e, "Conflicting documents cannot be shown");
            new Label(sash, SWT.WRAP).setText("The conflicting documents cannot be shown: " + e.getMessage());
        }
        createResolutionArea(sash);
        sash.setWeights(new int[] { 3, 2 });
        return area;
    }

    private void createToolbar(Composite parent) {
        Composite bar = new Composite(parent, SWT.NONE);
        bar.setLayout(new GridLayout(2, false));
        bar.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).build());
        ToolBar toolBar = new ToolBar(bar, SWT.FLAT);
        ToolItem previous = new ToolItem(toolBar, SWT.PUSH);
        previous.setText("Previous");
        ToolItem next = new ToolItem(toolBar, SWT.PUSH);
        next.setText("Next");
        ToolItem first = new ToolItem(toolBar, SWT.PUSH);
        first.setText("First");
        ToolItem expand = new ToolItem(toolBar, SWT.PUSH);
        expand.setText("Expand all");
        expand.addSelectionListener(new ExpandAllListener(this));
        ToolItem reset = new ToolItem(toolBar, SWT.PUSH);
        reset.setText("Reset");
        reset.addSelectionListener(new ResetListener(this));
        ToolItem legend = new ToolItem(toolBar, SWT.PUSH);
        legend.setText("Legend");
        legend.addSelectionListener(new LegendListener(this));
        Label range = new Label(bar, SWT.NONE);
        range.setText("0 - " + Math.min(PAGE_SIZE, choices.size()));
        previous.addSelectionListener(new PageNavigationListener(this, range, previous, next, first, bar));
        next.addSelectionListener(new PageNavigationListener2(this, range, previous, next, first, bar));
        first.addListener(SWT.Selection, e -> {
            pagedView.showRange(0, PAGE_SIZE);
            pageOffset = PAGE_SIZE;
            range.setText("0 - " + PAGE_SIZE);
            previous.setEnabled(false);
            first.setEnabled(false);
            next.setEnabled(pageOffset < choices.size());
            bar.layout(true, true);
        });
        previous.setEnabled(false);
        first.setEnabled(false);
        next.setEnabled(choices.size() > PAGE_SIZE);
    }

    /** One choice for every conflicting document, or a choice per document in a table. */
    private void createResolutionArea(Composite parent) {
        Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayout(new GridLayout(2, false));
        applyToAllButton = new Button(panel, SWT.RADIO);
        applyToAllButton.setText("Apply to all conflicting documents:");
        applyToAllButton.setSelection(true);
        applyToAllCombo = new Combo(panel, SWT.READ_ONLY);
        applyToAllCombo.setItems(CHOICES);
        applyToAllCombo.select(0);
        Button oneByOne = new Button(panel, SWT.RADIO);
        oneByOne.setText("Decide for each document:");
        oneByOne.setLayoutData(GridDataBuilder.createFilled().setSpan(2, 1).build());

        oneByOneViewer = new TableViewer(panel, SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL);
        oneByOneViewer.getTable().setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, true).setSpan(2, 1).build());
        oneByOneViewer.getTable().setHeaderVisible(true);
        oneByOneViewer.setContentProvider(ArrayContentProvider.getInstance());
        TableViewerColumn idColumn = new TableViewerColumn(oneByOneViewer, SWT.LEFT);
        idColumn.getColumn().setText("_id");
        idColumn.getColumn().setWidth(320);
        idColumn.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return String.valueOf(((DocumentId) element).getId());
            }
        });
        TableViewerColumn choiceColumn = new TableViewerColumn(oneByOneViewer, SWT.LEFT);
        choiceColumn.getColumn().setText("Restore as");
        choiceColumn.getColumn().setWidth(260);
        choiceColumn.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return choices.get(element);
            }
        });
        choiceColumn.setEditingSupport(new ChoiceEditing(oneByOneViewer));
        oneByOneViewer.setInput(new ArrayList<>(choices.keySet()));
        oneByOneViewer.getTable().setEnabled(false);

        applyToAllButton.addListener(SWT.Selection, e -> {
            applyToAllCombo.setEnabled(applyToAllButton.getSelection());
            oneByOneViewer.getTable().setEnabled(!applyToAllButton.getSelection());
        });
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, "Restore", true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    /** Turns the choices into the three id sets the restore takes. */
    @Override
    protected void okPressed() {
        resolution = applyToAllButton.getSelection() ? ConflictResolutionMode.APPLY_TO_ALL : ConflictResolutionMode.ONE_BY_ONE;
        String all = applyToAllCombo.getText();
        for (Map.Entry<DocumentId, String> entry : choices.entrySet()) {
            String choice = resolution == ConflictResolutionMode.APPLY_TO_ALL ? all : entry.getValue();
            if (OVERWRITE.equals(choice)) {
                overwrites.add(entry.getKey());
            } else if (INSERT_AS_NEW.equals(choice)) {
                insertAsNew.add(entry.getKey());
            } else {
                skipped.add(entry.getKey());
            }
        }
        super.okPressed();
    }

    ConflictResolutionMode getResolution() {
        return resolution;
    }

    /** The conflicting documents to insert under new ids. */
    IdSet getSelectedDocuments() {
        return insertAsNew;
    }

    IdSet getOverwrites() {
        return overwrites;
    }

    IdSet getSkippedIds() {
        return skipped;
    }

    /**
     * How the documents without conflict are written: updated documents replace their live
     * versions, deleted ones are inserted as captured.
     */
    WriteMode getRestoreOptions() {
        return job.getAction() == ActionType.Update ? WriteMode.OVERWRITE_EXISTING_DOCUMENTS : WriteMode.ABORT;
    }

    /** The per-document choice, picked from a combo in the table cell. */
    private final class ChoiceEditing extends EditingSupport {

        private final ComboBoxCellEditor editor;

        ChoiceEditing(TableViewer viewer) {
            super(viewer);
            editor = new ComboBoxCellEditor(viewer.getTable(), CHOICES, SWT.READ_ONLY);
        }

        @Override
        protected CellEditor getCellEditor(Object element) {
            return editor;
        }

        @Override
        protected boolean canEdit(Object element) {
            return true;
        }

        @Override
        protected Object getValue(Object element) {
            return List.of(CHOICES).indexOf(choices.get(element));
        }

        @Override
        protected void setValue(Object element, Object value) {
            int index = (Integer) value;
            if (index >= 0) {
                choices.put((DocumentId) element, CHOICES[index]);
                getViewer().update(element, null);
            }
        }
    }
}
