/*
 * Builds the editor for one data masking unit: a vertical split with the mapping tree and its
 * toolbar above, and exception-log and history text tabs below. The composite registers itself as
 * a change listener on the DataMaskingUnit and drops that registration when disposed. Change
 * events either sync the Find toggle with a dialog's visibility or refresh the tree. Toolbar items
 * and tree menus send their actions through one ActionCallback, which also sets whether Undo and
 * Redo are enabled. initLayout must run after model and masking are set, because the toolbar and
 * tree setup read both.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import static t3.utils.gui.icons.IconRegistry2.getIcon;

import java.util.EnumSet;
import java.util.function.Consumer;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.ChangeObserver;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.SashLayout;
import t3.utils.swt.TabPanel;
import t3.utils.swt.WidgetFactory2;
import t3.utils.gui.icons.IconKey;
import t3.utils.editor.EditorLanguage;
import t3.utils.editor.EditorContext;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.ResetConfigCommand;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.session.LogExporter;

/**
 * Fields are package-visible so the selection listener classes in this package can reach the
 * callback and tool items directly, as FirstActionSelectionListener does with owner.masking.
 */
public class DataMaskingComposite extends Composite implements MaskingUnitView, LogRunner, TreeViewerProvider, ChangeObserver {
    final DataMaskingUnit       model;
    /**
     * Dispatch point for every command fired from this editor, which looks commands up by uuid or
     * action id; it is built with this composite as its view.
     */
    final ActionCallback        masking;

    MaskingTreeComposite        treeViewer;
    ToolItem                    editItem;
    ToolItem                    removeItem;
    ToolItem                    addChildItem;
    ToolItem                    addSiblingItem;
    ToolItem                    moveUpItem;
    ToolItem                    moveDownItem;
    private ToolItem            findItem;
    Combo                       modeCombo;
    private EditorContext       exceptionLogViewer;
    private EditorContext       historyViewer;
    /**
     * Snapshot kept by saveSelection; it stays null until a save happens while a configuration
     * exists, and until then restoreSelection does nothing.
     */
    private MaskingTab          savedSelection;

    public DataMaskingComposite(Composite parent, DataMaskingUnit model) {
        super(parent, SWT.NONE);
        this.model = model;
        // Paired with the dispose listener below; without the removal the model would keep a
        // reference to this composite and go on notifying it after disposal.
        model.addListener(this);
        this.masking = new ActionCallback(this);

        addDisposeListener(ml -> {
            model.removeListener(this);
        });

        initLayout();

        // A unit whose fields were never read gets them from its collection once its editor shows.
        if (model.getRoot().getChildFields().isEmpty()) {
            // asyncExec defers the reset until after the constructor has returned and the layout
            // exists; the isDisposed check skips it if the editor closed before the queued
            // runnable ran.
            getDisplay().asyncExec(() -> {
                if (!isDisposed()) {
                    masking.invoke(ResetConfigCommand.uuid);
                }
            });
        }
    }

    /**
     * The composite fills its parent, and a vertical sash splits it into the tree panel and the
     * log/history panel, created in that order.
     */
    private void initLayout() {
        setLayout(LayoutBuilder.create().extendedMargins(3, 3, 0, 0).spacing(0, 5).build());
        setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, true).build());

        SashLayout srmain = new SashLayout(this, SWT.VERTICAL);
        srmain.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, true).build());

        Composite topPanel = new Composite(srmain, SWT.NONE);
        topPanel.setLayout(LayoutBuilder.create().margins(0, 0).build());

        createMappingTree(topPanel);

        // Bottom: exception log and history tabs
        createBottomPanel(srmain);

        // One weight per sash child in creation order: the tree panel gets 70 parts and the tab
        // panel 30, so 70% and 30% of the height.
        srmain.setWeights(new int[] {70, 30});
    }

    /**
     * Adds the second sash child, a tab panel whose tabs appear in this order: Exception Logs,
     * then History.
     */
    private void createBottomPanel(SashLayout srmain) {
        Composite bottomPanel = new Composite(srmain, SWT.NONE);
        bottomPanel.setLayout(LayoutBuilder.create().margins(0, 0).build());
        bottomPanel.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, true).build());

        TabPanel tabFolder = new TabPanel(bottomPanel, true);
        tabFolder.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, true).build());
        tabFolder.addTab("Exception Logs", createExceptionLogTab(tabFolder));
        tabFolder.addTab("History", createHistoryTab(tabFolder));
    }

    private Composite createHistoryTab(TabPanel tabFolder) {
        Composite historyTab = new Composite(tabFolder, SWT.NONE);
        historyTab.setLayoutData(GridDataBuilder.createFilled().setAlignment(SWT.FILL, SWT.FILL).setGrabExcessSpace(true, true).build());
        historyTab.setLayout(LayoutBuilder.createPlain().margins(0, 0).extendedMargins(0, 0, 0, 0).spacing(0, 0).build());

        // historyViewer is the target of runAndLog's history export, so it has to exist before any
        // action runs through runAndLog.
        historyViewer = new EditorContext(historyTab, SWT.BORDER, EditorLanguage.NO_LANGUAGE, 5);
        historyViewer.setLayout(LayoutBuilder.create().margins(0, 0).spacing(0, 0).build());
        historyViewer.setLayoutData(GridDataBuilder.createFilled().setAlignment(SWT.FILL, SWT.FILL).setGrabExcessSpace(true, true).build());

        return historyTab;
    }


    private Composite createExceptionLogTab(Composite tabFolder) {
        Composite logTab = new Composite(tabFolder, SWT.NONE);
        logTab.setLayoutData(GridDataBuilder.createFilled().setAlignment(SWT.FILL, SWT.FILL).setGrabExcessSpace(true, true).build());
        logTab.setLayout(LayoutBuilder.createPlain().equalWidth(false).margins(0, 0).extendedMargins(0, 0, 0, 0).spacing(0, 0).build());

        // Bordered text viewer that fills the Exception Logs tab and is handed out by
        // getExceptionLogViewer.
        exceptionLogViewer = new EditorContext(logTab, SWT.BORDER, EditorLanguage.NO_LANGUAGE, 5);
        exceptionLogViewer.setLayout(LayoutBuilder.create().margins(0, 0).spacing(0, 0).build());
        exceptionLogViewer.setLayoutData(GridDataBuilder.createFilled().setAlignment(SWT.FILL, SWT.FILL).setGrabExcessSpace(true, true).build());

        return logTab;
    }

    /**
     * Builds the top panel as a bold caption, the toolbar, then the tree inside its own sash; the
     * toolbar comes first so its item fields are set before the tree's selection listener is
     * registered.
     */
    private void createMappingTree(Composite parent) {
        Label label = new Label(parent, SWT.NONE);
        label.setText("Mapping Tree");
        Font boldFont = JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT);
        label.setFont(boldFont);

        createToolBar(parent);

        SashLayout srtree = new SashLayout(parent, SWT.VERTICAL);
        srtree.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, true).build());

        treeViewer = new MaskingTreeComposite(srtree, this);

        // ButtonStateListener is given this composite and runs on every selection change of the
        // tree viewer.
        treeViewer.getViewer().addSelectionChangedListener(new ButtonStateListener(this));

        // Menu wiring goes in this order: attach the menu, fill it once, then bind keyboard
        // accelerators, all through the same masking callback.
        DataMaskingTreeSetup.attachMenu(masking, treeViewer);
        DataMaskingTreeSetup.populateMenu(masking, treeViewer);
        DataMaskingTreeSetup.bindAccelerators(masking, treeViewer);

        MaskingTab root = model.getConfiguration();

        // The tree input is a one-element array that wraps the root tab; with no configuration the
        // viewer gets no input.
        if (root != null) {
            treeViewer.getViewer().setInput(new MaskingTab[]{root});
        }
    }

    /**
     * Builds a two-column bar area, with the tool bar in the first column, growing horizontally,
     * and the view-filter combo in the second.
     */
    private void createToolBar(Composite parent) {
        Composite barArea = new Composite(parent, SWT.NONE);
        barArea.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).build());
        barArea.setLayout(LayoutBuilder.create().numColumns(2).spacing(0, 0).build());
        Composite bar = new Composite(barArea, SWT.NONE);
        bar.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).build());
        bar.setLayout(LayoutBuilder.create().spacing(0, 0).build());
        ToolBar toolBar = (ToolBar) WidgetFactory2.TOOL_BAR.create(bar);

        toolBar.setLayoutData(GridDataBuilder.createFilled().build());
        toolBar.setLayout(LayoutBuilder.create().numColumns(2).build());

        editItem = new ToolItem(toolBar, SWT.BORDER);
        editItem.setImage(getIcon(IconKey.Edit));
        editItem.setText("Edit mask");
        editItem.setToolTipText("Edit field to data masking method mapping");
        editItem.addSelectionListener(new FirstActionSelectionListener(this));
        // The selection-dependent items (edit, remove, add child, add sibling, move up, move down)
        // start disabled, while resetItem and findItem are left enabled as created.
        editItem.setEnabled(false);

        removeItem = new ToolItem(toolBar, SWT.BORDER);
        removeItem.setImage(getIcon(IconKey.Delete));
        removeItem.setText("Remove mask");
        removeItem.setToolTipText("Remove selected mask from configuration");
        removeItem.addSelectionListener(new FieldSelectionListener(this));
        removeItem.setEnabled(false);

        addChildItem = new ToolItem(toolBar, SWT.BORDER);
        addChildItem.setImage(getIcon(IconKey.AddChildMapping));
        addChildItem.setText("Add child");
        addChildItem.setToolTipText("Add child to the selected field");
        addChildItem.addSelectionListener(new CopyJob(this));
        addChildItem.setEnabled(false);

        addSiblingItem = new ToolItem(toolBar, SWT.BORDER);
        addSiblingItem.setImage(getIcon(IconKey.AddSiblingMapping));
        addSiblingItem.setText("Add sibling");
        addSiblingItem.setToolTipText("Add sibling to the selected field");
        addSiblingItem.addSelectionListener(new ThirdActionSelectionListener(this));
        addSiblingItem.setEnabled(false);

        new ToolItem(toolBar, SWT.SEPARATOR);

        //moveToPrev
        moveUpItem = new ToolItem(toolBar, SWT.BORDER);
        moveUpItem.setImage(getIcon(IconKey.MoveUp));
        moveUpItem.setToolTipText("Move selected mask up");
        moveUpItem.addSelectionListener(new MoveUpSelectionListener(this));
        moveUpItem.setEnabled(false);

        //moveToNext
        moveDownItem = new ToolItem(toolBar, SWT.BORDER);
        moveDownItem.setImage(getIcon(IconKey.MoveDown));
        moveDownItem.setToolTipText("Move selected mask down");
        moveDownItem.addSelectionListener(new ActionSelectionListener(this));
        moveDownItem.setEnabled(false);

        new ToolItem(toolBar, SWT.SEPARATOR);

        ToolItem resetItem = new ToolItem(toolBar, SWT.BORDER);
        resetItem.setImage(getIcon(IconKey.Refresh));
        resetItem.setText("New configuration");
        resetItem.setToolTipText("Build the configuration from the fields found in the source collection");
        // New configuration invokes the same ResetConfigCommand that the constructor queues for a
        // unit without fields.
        resetItem.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> masking.invoke(ResetConfigCommand.uuid)));

        ToolItem undoItem = new ToolItem(toolBar, SWT.BORDER);
        undoItem.setImage(getIcon(IconKey.Undo));
        undoItem.setText("Undo");
        undoItem.setToolTipText("Undo");
        undoItem.addSelectionListener(new SelectionRefresher(this));
        undoItem.setEnabled(false);

        ToolItem redoItem = new ToolItem(toolBar, SWT.BORDER);
        redoItem.setImage(getIcon(IconKey.Redo));
        redoItem.setText("Redo");
        redoItem.setToolTipText("Redo");
        redoItem.addSelectionListener(new RefreshOnSelectListener(this));
        redoItem.setEnabled(false);

        // Undo and Redo start disabled and then follow canUndo and canRedo each time
        // ActionCallback notifies its state listeners.
        masking.addStateListener((Consumer<ActionCallback>) action -> {
            undoItem.setEnabled(action.canUndo());
            redoItem.setEnabled(action.canRedo());
        });

        modeCombo = (Combo) WidgetFactory2.COMBO.create(barArea);
        modeCombo.setLayout(LayoutBuilder.createPlain().build());
        modeCombo.setLayoutData(GridDataBuilder.create().setAlignment(16777224, SWT.CENTER).setGrabExcessSpace(true, false).build());
        // EnumSet iterates in declaration order, so combo index i holds the description of the
        // constant with ordinal i; for example ordinal 2 is the third item, which is why
        // select(ordinal) below picks the matching entry.
        modeCombo.setItems(EnumSet.allOf(MappingViewFilter.class).stream().map(MappingViewFilter::getDescription).toArray(String[]::new));

        MaskingTab root = model.getConfiguration();
        if (root != null) {
            // Without a configuration the combo keeps no selection.
            modeCombo.select(root.getViewFilter().ordinal());
        }

        // root is read once here, so the listener keeps the tab that was current when the toolbar
        // was built, which may be null.
        modeCombo.addSelectionListener(new ModeSelectionListener(this, root));

        // Check-style item whose pressed state onChange also sets when a DialogHandler event
        // reports the dialog's visibility.
        findItem = new ToolItem(toolBar, SWT.BORDER | SWT.CHECK);
        findItem.setImage(getIcon(IconKey.Search));
        findItem.setText("Find");
        findItem.addSelectionListener(new ReadOnlyCheck(this));
    }

    /**
     * Stores what configuration.copy() returns; with no configuration it does nothing and keeps
     * any earlier snapshot.
     */
    public void saveSelection() {
        if (model.getConfiguration() != null) {
            savedSelection = model.getConfiguration().copy();
        }
    }

    /**
     * Puts the saved snapshot back as the model's configuration; this is a no-op until
     * saveSelection has stored something.
     */
    public void restoreSelection() {
        if (savedSelection != null) {
            model.setConfiguration(savedSelection);
        }
    }

    public EditorContext getExceptionLogViewer() {
        return this.exceptionLogViewer;
    }

    public EditorContext getHistoryViewer() {
        return this.historyViewer;
    }

    @Override
    public MaskingTreeComposite getViewer() {
        return treeViewer;
    }

    @Override
    public void runAndLog(Runnable runnable) {
        runnable.run();
        // Runs on the calling thread after the runnable and rewrites the history viewer from the
        // session's history; if the runnable throws, the export is skipped.
        LogExporter.export(model.getSession().getHistory(), historyViewer, true);
    }

    @Override
    public void onChange(Object event) {
        // DialogHandler events only sync the Find toggle with the dialog; every other event, of
        // any type, refreshes the tree viewer.
        if (event instanceof DialogHandler) {
            DialogHandler d = (DialogHandler)event;
            findItem.setSelection(d.isVisible());
        } else {
            treeViewer.getViewer().refresh();
        }
    }

    @Override
    public DataMaskingUnit getModel() {
        return model;
    }
}
