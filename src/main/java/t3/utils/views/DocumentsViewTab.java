package t3.utils.views;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ProgressBar;

import com.mongodb.MongoCommandException;

import app.utils.connman.Connection2;
import app.utils.docsview.DocsTableViewState;
import app.utils.docsview.DocsView;
import app.utils.docsview.DocumentView;
import app.utils.docsview.FilterQuery;
import app.utils.docsview.StringStorage;
import app.utils.docsview.TaskHandle;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.docsview.DocumentScope;
import app.utils.document.FieldType;
import eldanex.mongodb.app.ConnectionController;
import t3.utils.CurrentOpsQuery;
import t3.utils.LicenseFeature;
import t3.utils.ad.enums.ViewMode;
import t3.utils.gui.ImageHelper;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.layout.BaseTabDescriptor;
import t3.utils.properties.AppSettings;
import t3.utils.settings.ViewSettings;
import t3.utils.swt.WidgetUtils;
import t3.utils.swt.tabs.BaseTab;

/**
 * Base of the tabs that show the reply of a server command (the statistics tabs) in a read-only
 * documents view. It keeps what the tab reads (keyAlias: the database, secondaryKey: the collection
 * or index), the view settings, a progress line while a read runs, and saves the connection and
 * the view settings into the tab's descriptor so the session can bring the tab back.
 */
public abstract class DocumentsViewTab extends BaseTab implements DocumentView {

    private static final String VIEW_MODE = "viewMode";
    private static final String TABLE_STATE = "tableState";

    protected final ConnectionController connectionApp;
    protected final LicenseFeature feature;

    /** The database the tab reads, null for a tab of the whole server. */
    protected String keyAlias;
    /** The collection or index the tab reads, null for none. */
    protected String secondaryKey;

    protected ViewSettings viewOptions;
    protected StringStorage docsView;
    protected DocsTableViewState viewState = new DocsTableViewState();

    protected final Image refreshImage = ImageHelper.getImage("t3/utils/Icons8/light/16x16/Refresh-color.png");
    protected final Image copyImage = ImageHelper.getImage("t3/utils/Icons8/light/16x16/Copy-color.png");

    /** True while a read runs; a second read is refused until the first one ends. */
    protected volatile boolean busy;
    protected boolean refreshing;

    /**
     * Takes the connection resolved when a saved tab is restored: the tab itself, whose connection
     * the reads use.
     */
    protected final DocumentsViewTab connectionHolder = this;

    private boolean initialized;
    private String subtitle;
    private TaskHandle taskHandle;
    private Composite progressBox;
    private Label progressLabel;
    private ProgressBar progressBar;

    protected DocumentsViewTab(Composite parent, int style, ConnectionController connectionApp, Connection2 connection,
            LicenseFeature feature) {
        super(parent, style, connection);
        this.connectionApp = connectionApp;
        this.feature = feature;
    }

    /** Marks the tab ready: selection now counts and the actions queued for its first showing run. */
    public void initialize() {
        initialized = true;
        runPendingActions();
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    /** The tab came to the front: the window's menus and tool bar follow its state. */
    public void onTabSelected() {
        updateActions();
    }

    /** The window activated the tab: queued actions run and the documents get the focus. */
    public void activate() {
        onActivated();
        if (!WidgetUtils.isDisposed(docsView)) {
            docsView.setFocus();
        }
    }

    /** Reads the tab's document again from the server. */
    public abstract void refresh();

    /** The descriptor the session keeps for this tab. */
    public abstract BaseTabDescriptor getDescriptor();

    @Override
    public BaseTabDescriptor createType() {
        return getDescriptor();
    }

    /** The given view options, else the ones of the application settings. */
    protected static void initViewOptions(DocumentsViewTab tab, Optional viewOptionsOpt) {
        tab.viewOptions = viewOptionsOpt != null && viewOptionsOpt.isPresent() ? (ViewSettings) viewOptionsOpt.get()
                : new ViewSettings(AppSettings.getInstance());
    }

    public DocsView getDocsView() {
        return docsView;
    }

    // ---------------------------------------------------------------- names shown

    @Override
    public String getDatabaseName() {
        return keyAlias;
    }

    public void setDatabaseName(String databaseName) {
        keyAlias = databaseName;
    }

    @Override
    public String getCollectionName() {
        return secondaryKey;
    }

    public void setCollectionName(String collectionName) {
        secondaryKey = collectionName;
    }

    /**
     * A statistics tab is titled with the database it reads (or "admin" for the server), so the
     * title also names that database.
     */
    @Override
    public void setTitle(String title) {
        super.setTitle(title);
        keyAlias = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    /** The subtitle is the collection the tab reads. */
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        secondaryKey = subtitle;
    }

    // ---------------------------------------------------------------- the documents view

    /** Gives the documents view the tab's context menu, rebuilt from the selection each time. */
    protected void attachDocsView() {
        attachMenu(docsView.getTreeView().getControl());
        attachMenu(docsView.getTableView());
    }

    private void attachMenu(Control control) {
        if (WidgetUtils.isDisposed(control)) {
            return;
        }
        final Menu menu = new Menu(control);
        menu.addMenuListener(new MenuAdapter() {
            @Override
            public void menuShown(MenuEvent e) {
                for (MenuItem item : menu.getItems()) {
                    item.dispose();
                }
                fillContextMenu(menu, docsView.getFilterQuery());
            }
        });
        control.setMenu(menu);
    }

    protected abstract void fillContextMenu(Menu menu, FilterQuery query);

    /** Shows the read result in the documents view. */
    public void setQueryResult(CurrentOpsQuery query, boolean replaceValues) {
        if (WidgetUtils.isDisposed(docsView)) {
            return;
        }
        docsView.showResult(query, replaceValues);
        docsView.refreshView();
    }

    public ViewMode getViewMode() {
        return docsView.getViewMode();
    }

    public void setViewMode(ViewMode mode) {
        docsView.setViewMode(mode);
    }

    public void clearDocuments() {
        docsView.clear();
    }

    /** The running read, which the progress line's Cancel drops; null when none runs. */
    public void setTaskHandle(TaskHandle handle) {
        taskHandle = handle;
    }

    public TaskHandle getTaskHandle() {
        return taskHandle;
    }

    // ---------------------------------------------------------------- progress and errors

    /**
     * Adds the progress line (hidden until a read runs): a label, a bar that runs indeterminate or
     * not, and a Cancel button.
     */
    protected void createProgressBar(Composite parent, boolean withLabel, boolean indeterminate, boolean cancellable,
            boolean initiallyHidden) {
        progressBox = new Composite(parent, SWT.NONE);
        progressBox.setLayout(new org.eclipse.swt.layout.GridLayout(3, false));
        progressBox.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        if (withLabel) {
            progressLabel = new Label(progressBox, SWT.NONE);
        }
        progressBar = new ProgressBar(progressBox, indeterminate ? SWT.INDETERMINATE : SWT.SMOOTH);
        if (cancellable) {
            org.eclipse.swt.widgets.Button cancel = new org.eclipse.swt.widgets.Button(progressBox, SWT.PUSH);
            cancel.setText("Cancel");
            cancel.addListener(SWT.Selection, e -> {
                setTaskHandle(null);
                hideProgress();
            });
        }
        setProgressVisible(!initiallyHidden);
    }

    /**
     * Shows the progress line with the text; exclusive marks the tab busy so that a second read
     * waits for this one.
     */
    protected void showProgress(String text, boolean exclusive, boolean cancellable) {
        if (exclusive) {
            busy = true;
        }
        if (progressLabel != null && !progressLabel.isDisposed()) {
            progressLabel.setText(text);
        }
        setProgressVisible(true);
    }

    protected void hideProgress() {
        busy = false;
        setProgressVisible(false);
    }

    private void setProgressVisible(boolean visible) {
        if (WidgetUtils.isDisposed(progressBox)) {
            return;
        }
        progressBox.setVisible(visible);
        ((GridData) progressBox.getLayoutData()).exclude = !visible;
        progressBox.getParent().layout(true, true);
    }

    /** A read failed: the progress ends and the error is shown. */
    public void showError(String title, Throwable error) {
        if (isDisposed()) {
            return;
        }
        hideProgress();
        MessageDialogs.showError(getShell(), title, error);
    }

    /** Shows the server's own message of a refused command, else the error. */
    protected void showServerError(String title, Throwable error) {
        if (isDisposed()) {
            return;
        }
        if (error instanceof MongoCommandException) {
            MessageDialogs.showError(getShell(), title, "The server refused the command: "
                    + ((MongoCommandException) error).getErrorMessage(), error);
        } else {
            MessageDialogs.showError(getShell(), title, error);
        }
    }

    protected void runInUi(Runnable runnable) {
        runOnUi(runnable);
    }

    // ---------------------------------------------------------------- saved state

    /**
     * On restore: applies the saved view settings, then opens the saved connection once the tab is
     * shown and hands it on.
     */
    protected void resolveConnection(BaseTabDescriptor descriptor, Consumer<Connection2> onResolved) {
        String xml = descriptor.get(TABLE_STATE);
        if (xml != null && !xml.isEmpty()) {
            viewState = DocsTableViewState.fromXml(xml);
            docsView.setViewState(viewState);
        }
        String mode = descriptor.get(VIEW_MODE);
        if (mode != null) {
            docsView.setViewMode(ViewMode.valueOf(mode));
        }
        restoreConnection(descriptor, onResolved);
    }

    protected void saveConnection(BaseTabDescriptor descriptor) {
        storeConnectionState(descriptor);
    }

    protected void saveViewSettings(BaseTabDescriptor descriptor) {
        descriptor.put(VIEW_MODE, getViewMode().name());
        descriptor.put(TABLE_STATE, viewState.toXml());
    }

    // ---------------------------------------------------------------- document actions

    @Override
    public FilterQuery getFilterQuery() {
        return docsView.getFilterQuery();
    }

    /** Shows the selected document; the same in every tab of this kind. */
    @Override
    public void viewJson() {
        List<DocumentField2> selected = docsView.getSelectedFields();
        if (selected.isEmpty()) {
            return;
        }
        DocumentField2 field = selected.get(0);
        DocumentField document = field instanceof DocumentField ? (DocumentField) field : field.getRecord();
        docsView.showDocument("View Document", document);
        onViewDocument();
    }

    @Override
    public void editJson() {
        onEditDocument();
    }

    @Override
    public void deleteDocument() {
        onDeleteDocument();
    }

    @Override
    public void deleteSelectedDocuments() {
        onDeleteDocument();
    }

    @Override
    public void editValue() {
        onEditValue();
    }

    @Override
    public void addValue() {
        onAddField();
    }

    @Override
    public void renameField() {
        onRenameField();
    }

    @Override
    public void removeField() {
        onRemoveField();
    }

    @Override
    public void addField() {
        onAddField();
    }

    @Override
    public void addElement() {
        onAddField();
    }

    @Override
    public void addColumn() {
        onAddField();
    }

    /*
     * The hooks of the document actions; each tab says which of them it supports.
     */

    public abstract void onEditModeChanged(boolean isVisible);

    public abstract void onReadOnlyChanged(boolean isVisible);

    public abstract void onFieldSelected(DocumentField2 selectedField, List selectedPath, int ordinalPos,
            String viewFormat, FieldType fieldType, Object fieldValue, DocumentScope selectedFieldScope);

    public abstract void onFieldFormatChanged(DocumentField2 selectedField, String viewFormat);

    public abstract void onAddDocument();

    public abstract void onEditDocument();

    public abstract void onDeleteDocument();

    public abstract void onCloneDocument();

    public abstract void onAddField();

    public abstract void onEditValue();

    public abstract void onRenameField();

    public abstract void onRemoveField();

    public abstract void onSetNullValue();

    public abstract void onViewDocument();

    public abstract void onImportDocuments();

    public abstract void onExportDocuments();

    public abstract void onPasteDocuments();

    public abstract void onCopyValue();

    public abstract void onShowQueryCode();

    public abstract boolean canEditDocuments(boolean isVisible);

    public abstract boolean canRemoveDocuments(boolean isVisible);

    public abstract boolean canInsertDocuments(boolean isVisible);
}
