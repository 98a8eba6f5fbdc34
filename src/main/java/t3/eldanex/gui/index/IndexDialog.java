/*
 * A JFace dialog for creating or editing one index definition. It works on a copy of the node's
 * index info through five tab panels, a name field and a background checkbox, and leaves the node
 * untouched until the user confirms. The IndexDialogContext supplies the title, labels and mode
 * flags, holds the working copy and sends change events; these events and name edits enable and
 * relabel the OK button. On OK, an existing index with unchanged content goes to the save handler.
 * Otherwise the form is validated, editing an existing index asks before dropping and rebuilding
 * it, and the copy is written back to the node and passed to the apply handler.
 */
package t3.eldanex.gui.index;

import java.util.Map;
import java.util.function.Consumer;

import org.apache.commons.collections.CollectionUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.eldanex.gui.index2.CollationTab;
import t3.eldanex.gui.index2.GeoOptionsPanel;
import t3.eldanex.gui.index2.IndexDialogContext;
import t3.eldanex.gui.index2.IndexFieldsPanel;
import t3.eldanex.gui.index2.IndexJsonDialog;
import t3.eldanex.gui.index2.OptionsTab;
import t3.eldanex.gui.index2.TextOptionsTab;
import t3.eldanex.gui.index.tree.IndexModel;
import t3.eldanex.gui.index.tree.IndexNode;
import t3.eldanex.gui.index.tree.IndexSelection;
import t3.utils.Platform;
import t3.utils.gui.FontCache;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.FontKey;
import t3.utils.help.TabHelpRegistry;
import t3.utils.swt.AggregationToolBar;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.WidgetUtils;
import t3.utils.analytics.UsageTracker;

public class IndexDialog extends TrayDialog {

    /**
     * Base size in unscaled pixels, larger on Linux; getInitialSize scales it, and configureShell
     * also uses it as the minimum size, so the dialog can grow but not shrink below it.
     */
    private static final int dialogWidth = Platform.isLinux() ? 665 : 550;
    private static final int dialogHeight = Platform.isLinux() ? 690 : 590;
    /**
     * The node being edited; its index info is the saved state that isModified and
     * hasSameContentAsSaved compare against, and saveIndex overwrites it only after validation and
     * confirmation.
     */
    private final IndexNode collectionModel;
    /**
     * Working copy made in the constructor; the widgets and the presenter edit this object, so
     * closing with Cancel leaves the node's index info as it was.
     */
    final IndexModel indexModel;
    private Text nameText;
    private final IndexDialogContext presenter;
    private Composite dialogArea;
    Button backgroundButton;
    Button applyButton;
    private final Consumer applyHandler;
    private final Consumer saveHandler;
    /**
     * True while createDialogArea builds the widgets, so name text set during setup is not counted
     * as a user edit that enables the action button.
     */
    boolean initializing = false;
    /**
     * Id of the extra JSON button, dispatched in buttonPressed; it must differ from the
     * IDialogConstants ids handled there.
     */
    protected final static int JSON_BUTTON_ID = 100;

    IndexFieldsPanel fieldsTab = new IndexFieldsPanel();
    OptionsTab optionsTab = new OptionsTab();
    TextOptionsTab textOptionsTab = new TextOptionsTab();
    GeoOptionsPanel geoOptionsTab = new GeoOptionsPanel();
    CollationTab collationTab = new CollationTab();

    public IndexDialog(Shell shell, IndexNode model, IndexDialogContext context, Consumer applyHandler, Consumer saveHandler) {
        super(shell);
        presenter = context;
        this.applyHandler = applyHandler;
        this.saveHandler = saveHandler;

        collectionModel = model;
        indexModel = collectionModel.getIndexInfo().copy();
    }

    @Override
    protected Control createDialogArea(final Composite parent) {
        initializing = true;
        dialogArea = (Composite) super.createDialogArea(parent);
        getShell().setText(presenter.getTitle());
        dialogArea.setLayoutData(GridDataBuilder.createFilled().setAlignment(SWT.FILL, SWT.FILL).setGrabExcessSpace(true, true).build());
        dialogArea.setLayout(LayoutBuilder.create().setMargins(10, 10).setSpacing(0, 10).build());

        createIndexArea(dialogArea);

        initializing = false;

        return dialogArea;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, JSON_BUTTON_ID, "JSON", false);

        parent.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.CENTER).setGrabExcessSpace(true, false).build());
        ((GridLayout) parent.getLayout()).numColumns++;
        ((GridLayout) parent.getLayout()).makeColumnsEqualWidth = false;

        // Spacer that pushes the following buttons to the right
        Label spaceFillerLabel = new Label(parent, SWT.NONE);
        spaceFillerLabel.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL).setGrabExcessSpace(true, false).setMinimumSize(50, -1).build());

        // Windows puts the default action before Cancel, other platforms after it; in both orders
        // the action starts disabled.
        if (Platform.isWindows()) {
            applyButton = createButton(parent, IDialogConstants.OK_ID, presenter.getActionLabel(), true);
            applyButton.setEnabled(false);
            createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
        } else {
            createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
            applyButton = createButton(parent, IDialogConstants.OK_ID, presenter.getActionLabel(), true);
            applyButton.setEnabled(false);
        }

        // When editing is allowed the action is enabled from the start, and its label is set to
        // match the saved state.
        if (presenter.isAllowEdit()) {
            applyButton.setEnabled(true);
            updateApplyButton();
        }
    }

    @Override
    protected void buttonPressed(int buttonId) {
        switch (buttonId) {
            case IDialogConstants.OK_ID:
                saveIndex();
                break;
            case JSON_BUTTON_ID:
                new IndexJsonDialog(dialogArea.getShell(), indexModel, presenter.isReadOnly(), presenter.getServerVersion(), presenter.isServerVersionAtLeast()).open();
                // After open returns, every widget is reloaded from indexModel so the tabs show
                // the copy's current state.
                loadIndex(indexModel);
                break;
            default:
                super.buttonPressed(buttonId);
        }
    }

    private void saveIndex() {
        // A read-only dialog never writes back; OK only closes it.
        if (presenter.isReadOnly()) {
            close();
            return;
        }

        fieldsTab.focusTable();
        // An existing index whose content equals the saved one needs no drop and rebuild, so the
        // node goes to the save handler without validation.
        if (!presenter.isCreateMode() && hasSameContentAsSaved()) {
            // Index definition unchanged: no rebuild needed
            saveHandler.accept(collectionModel);
            close();
        } else {
            if (validateForm()) {
                // In this branch the content differs from the saved one unless in create mode, so
                // editing an existing index always goes through the rebuild confirmation.
                if (presenter.isCreateMode() || hasSameContentAsSaved()) {
                    UsageTracker.INSTANCE.logCreateIndex();
                } else {
                    // A true result means the user did not choose to drop, so the dialog stays
                    // open with its edits intact.
                    if (confirmRebuild()) {
                        return;
                    }
                    UsageTracker.INSTANCE.logDropAndRecreateIndex();
                }
                // The working copy replaces the node's index info before the apply handler runs;
                // the last IndexSelection argument is true when editing rather than creating.
                collectionModel.setIndexInfo(indexModel);
                applyHandler.accept(new IndexSelection(collectionModel, presenter.getNamespace(), !presenter.isCreateMode()));
                close();
            }
        }
    }

    private boolean validateForm() {
        return hasFields() && optionsTab.validate();
    }

    private void loadIndex(IndexModel idx) {
        fieldsTab.reloadFields(idx);
        optionsTab.populate(idx);
        textOptionsTab.populate(idx);
        geoOptionsTab.populate(idx);
        collationTab.populate(idx);

        // A null name shows as an empty field; setText fires the name listener, which copies the
        // text back into the model.
        nameText.setText(null != idx.getName() ? idx.getName() : "");
        backgroundButton.setSelection(idx.isBackground());
    }

    private boolean confirmRebuild() {
        // Returns true to cancel: option 0 is "Drop and recreate index", so choosing it gives
        // false and saving goes on, while "Cancel" at index 1 gives true.
        return MessageDialogs.open(getShell(),
                "Edit index",
                "MongoDB indexes cannot be modified directly.\n\nTo modify an existing index, the index needs to be first dropped and then rebuilt from scratch.\n\n" +
                        "Caution: If the index build then fails, the original index will still have been dropped.\n\nDo you want to proceed?",
                5,
                new String[]{"Drop and recreate index", "Cancel"}, 0) != 0;
    }

    private void createIndexArea(Composite parent) {
        Composite nameComposite = new Composite(parent, SWT.NONE);
        nameComposite.setLayout(LayoutBuilder.create().build());
        nameComposite.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL).setGrabExcessSpace(true, false).build());

        Label nameLabel = new Label(nameComposite, SWT.NONE);
        nameLabel.setLayoutData(GridDataBuilder.create().build());
        nameLabel.setText("Index name");
        nameLabel.setFont(FontCache.getFont(FontKey.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));

        nameText = new Text(nameComposite, SWT.BORDER);
        nameText.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL).setGrabExcessSpace(true, false).build());
        nameText.setEnabled(!presenter.isReadOnly());
        nameText.addModifyListener(e -> {
            indexModel.setName(nameText.getText());

            if (!initializing) {
                // Once enabled, the action stays enabled; a disabled one is switched on only when
                // the copy differs from the saved info.
                applyButton.setEnabled(applyButton.getEnabled() || isModified());
            }
            updateApplyButton();
        });

        Composite indexComposite = new Composite(parent, SWT.NONE);
        indexComposite.setLayout(LayoutBuilder.create().build());
        indexComposite.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL).setGrabExcessSpace(true, true).build());

        // The presenter receives the working copy and the change listener before createTabs passes
        // it to each panel's createContents.
        presenter.setModel(indexModel);
        presenter.addListener((Consumer<IndexEvent>) this::onIndexInfoChanged);
        createTabs(indexComposite);

        Composite backgroundComposite = new Composite(parent, SWT.NONE);
        backgroundComposite.setLayoutData(GridDataBuilder.create().build());
        backgroundComposite.setLayout(LayoutBuilder.create().setNumColumns(2).build());

        backgroundButton = new Button(backgroundComposite, SWT.CHECK);
        backgroundButton.setText("Create in background");
        backgroundButton.setEnabled(!presenter.isReadOnly());
        backgroundButton.setSelection(indexModel.isBackground());
        backgroundButton.addSelectionListener(new ToggleSelectionListener(this));

        WidgetUtils.addInfoTooltip(backgroundComposite,
                "Set this if you want to create the index in the background.\n\n" +
                        "By default, MongoDB builds indexes in the foreground, which prevents all read and write operations to the database while the index builds. " +
                        "Background index construction allows read and write operations to continue while building the index. " +
                        "Starting in MongoDB 4.2, index builds obtain an exclusive lock on only the collection being indexed. " +
                        "Refer MongoDB documentation for more information.\n\n" +
                        "Background index builds take longer to complete and result in an index that is initially larger, or less compact, than an index built in the foreground. " +
                        "Over time, the compactness of indexes built in the background will approach foreground-built indexes.", 400);
    }

    private void createTabs(Composite parent) {
        final AggregationToolBar tabFolder = new AggregationToolBar(parent, true);
        tabFolder.setLayoutData(GridDataBuilder.create().setGrabExcessSpace(true, true).setAlignment(SWT.FILL, SWT.FILL).build());

        if (null != indexModel) {
            // Fires the name listener while initializing is still true, so the initial name does
            // not enable the action.
            nameText.setText(null != indexModel.getName() ? indexModel.getName() : "");
        }
        // The order of addTab calls fixes the tab indexes; selection 0 opens the dialog on Fields.
        tabFolder.addTab("Fields", fieldsTab.createContents(presenter, tabFolder));
        tabFolder.addTab("Options", optionsTab.createContents(presenter, tabFolder));
        tabFolder.addTab("Text options", textOptionsTab.createContents(presenter, tabFolder));
        tabFolder.addTab("Geo options", geoOptionsTab.createContents(presenter, tabFolder));
        tabFolder.addTab("Collation", collationTab.createContents(presenter, tabFolder));
        tabFolder.setSelection(0);

        // Keys must match the titles passed to addTab above.
        TabHelpRegistry.register(tabFolder,
                Map.ofEntries(Map.entry("Fields", "IC_DIALOG_FIELDS_TAB"), Map.entry("Options", "IC_DIALOG_OPTIONS_TAB"),
                        Map.entry("Text options", "IC_DIALOG_TEXT_OPTIONS_TAB"), Map.entry("Geo options", "IC_DIALOG_GEO_OPTIONS_TAB"), Map.entry("Collation", "IC_DIALOG_COLLATION_TAB")));
    }

    private void onIndexInfoChanged(final IndexEvent event) {
        // Events can still arrive after the buttons are disposed; they are ignored then.
        if (WidgetUtils.isDisposed(applyButton)) {
            return;
        }
        // The action is never disabled here: an enabled button only has its label refreshed. A
        // disabled one is enabled by a plain change only if the copy differs from the saved info,
        // or by a forceful change regardless; read-only mode blocks both. Other events leave it as
        // it is.
        if (applyButton.getEnabled()) {
            updateApplyButton();
        } else {
            if (IndexEvent.INDEX_INFO_CHANGED.equals(event)) {
                applyButton.setEnabled(isModified() && !presenter.isReadOnly());
                updateApplyButton();
            } else if (IndexEvent.INDEX_INFO_CHANGED_FORCEFUL.equals(event)) {
                applyButton.setEnabled(!presenter.isReadOnly());
                updateApplyButton();
            }
        }
    }

    final void updateApplyButton() {
        if (!WidgetUtils.isDisposed(applyButton)) {
            // Editing an existing index with unchanged content reads "Apply changes", matching the
            // no-rebuild path in saveIndex. The parent is laid out again because the label width
            // can change.
            applyButton.setText(hasSameContentAsSaved() && !presenter.isCreateMode() ? "Apply changes" : presenter.getActionLabel());
            applyButton.getParent().layout(true, true);
        }
    }

    @Override
    protected Point getInitialSize() {
        return new Point(WidgetUtils.scaleWidth(dialogWidth), WidgetUtils.scaleHeight(dialogHeight));
    }

    protected Point computeSize() {
        return new Point(WidgetUtils.scaleWidth(dialogWidth), WidgetUtils.scaleHeight(dialogHeight));
    }

    @Override
    protected Point getInitialLocation(Point initialSize) {
        final Rectangle parentBounds = getParentShell().getBounds();
        // Centers on the parent: a 1200-wide parent at x=100 and a 550-wide dialog give x = (1200
        // - 550) / 2 + 100 = 425; a dialog wider than its parent starts left of it.
        final int x = (parentBounds.width - initialSize.x) / 2 + parentBounds.x;
        final int y = (parentBounds.height - initialSize.y) / 2 + parentBounds.y;
        return new Point(x, y);
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setMinimumSize(getInitialSize());
    }

    public boolean hasFields() {
        // CollectionUtils.isNotEmpty treats a null list as empty; on failure the error dialog is
        // shown as a side effect of this check.
        final boolean isNotEmpty = CollectionUtils.isNotEmpty(indexModel.getFields());
        if (!isNotEmpty) {
            MessageDialogs.openError(getShell(), "Invalid data", "No fields are added to create the index.");
        }
        return isNotEmpty;
    }

    public boolean isModified() {
        // Uses equals, while hasSameContentAsSaved uses contentEquals; this check gates enabling
        // the action, the other picks the label and whether a rebuild is needed.
        return !indexModel.equals(collectionModel.getIndexInfo());
    }

    public boolean hasSameContentAsSaved() {
        return indexModel.contentEquals(collectionModel.getIndexInfo());
    }
}
