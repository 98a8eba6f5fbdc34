/*
 * Builds the shared layout of the statistics tabs, a title label above a documents view with a
 * progress bar, entirely inside the constructor, so a subclass constructor can set infoLabel's
 * text right after calling super. Subclasses run their own read and pass the result to
 * setQueryResult, which resets the view before the base class loads it. The context menu offers
 * Refresh View, the shared document items and a copy entry, while every editing hook is empty and
 * every can-edit check answers false.
 */
package t3.eldanex.gui.stats;

import java.util.List;
import java.util.Optional;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.eldanex.gui.AppWindow;
import t3.utils.CurrentOpsQuery;
import t3.utils.LicenseFeature;
import t3.utils.accel.ActionIds;
import t3.utils.accel.ShortcutUtils;
import app.utils.connman.Connection2;
import app.utils.docsview.DocsViewModel;
import app.utils.docsview.DocumentMenuHelper;
import app.utils.docsview.DocumentScope;
import app.utils.docsview.FilterQuery;
import app.utils.docsview.StringStorage;
import app.utils.docsview.TaskHandle;
import app.utils.document.DocumentField2;
import app.utils.document.FieldType;
import t3.utils.gui.ContextMenuItem;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.WidgetUtils;
import t3.utils.views.DocumentsViewTab;

/**
 * Base class for the tabs which display a single statistics document.
 *
 */
public abstract class BaseStatsTab extends DocumentsViewTab implements StatsTab {

    /**
     * Owning main window; it also supplies the connection app handed to the base constructor.
     */
    protected final AppWindow appWindow;

    protected Label infoLabel;

    /**
     * Stores keyAlias and secondaryKey before buildLayout runs, so they are in place while the
     * view is built; the protected constructor passes null for both and an empty view-options
     * Optional.
     */
    BaseStatsTab(Composite parent, AppWindow appWindow, Connection2 connection, String keyAlias, String secondaryKey, Optional viewOptionsOpt) {
        super(parent, SWT.NONE, appWindow.getConnectionApp(), connection, LicenseFeature.DATABASE_STATISTICS);
        this.keyAlias = keyAlias;
        this.secondaryKey = secondaryKey;
        this.appWindow = appWindow;

        buildLayout(viewOptionsOpt);
    }

    protected BaseStatsTab(Composite parent, AppWindow appWindow, Connection2 connection) {
        this(parent, appWindow, connection, null, null, Optional.empty());
    }

    private void buildLayout(Optional viewOptionsOpt) {

        /*
         * main layout
         */
        setLayout(LayoutBuilder.create()
            .margins( 0, 0, 0, 8 )
            .build()
        );

        // View options are set up before the docs view is created, because the StringStorage below
        // is constructed with viewOptions.
        initViewOptions(this, viewOptionsOpt);

        WidgetUtils.applyBackground(this);

        /* top bar */
        final Composite statsBar = new Composite(this, SWT.NONE);

        // Align 4,4 is SWT.FILL in both directions, and with grab on both axes the bar takes all
        // spare room in the tab.
        statsBar.setLayoutData(
            GridDataBuilder.create()
                .align( 4, 4 )
                .grab(true, true)
                .build()
        );

        statsBar.setLayout(LayoutBuilder.create()
            .margins( 8, 8, 5, 0 )
            .build()
        );

        /*
         * title label of the tab
         */
        infoLabel = new Label(statsBar, SWT.NONE);

        /*
         * view of the stats document
         */
        docsView = new StringStorage(statsBar, DocsViewModel.DEFAULT, this, viewOptions);
        docsView.setViewModes(false, true, true);
        docsView.setViewState(viewState);

        docsView.setLayoutData(
            GridDataBuilder.create()
                .align(4, 4)
                .span( 1, 1 )
                .grab(true, true)
                .indent( 0, 5)
                .build()
        );

        attachDocsView();

        // Created after the docs view, so it comes after the view in the bar's child order.
        createProgressBar(statsBar, true, true, false, true);
    }

    @Override
    public void activate() {
        super.activate();
        // After the base activation, the window's tool bar offers Refresh for this tab's shell.
        appWindow.onDatabaseTabSelected(getShell());
    }

    @Override
    protected void fillContextMenu(Menu menu, FilterQuery query) {
        // Refresh View is always added but is enabled only when the query reports that a refresh
        // is possible; its listener calls refresh on this tab.
        MenuItem mi = new ContextMenuItem(menu, SWT.PUSH);
        mi.setText("Refresh View");
        ShortcutUtils.setAccelerator(mi, ActionIds.MAIN_MENU_VIEW_REFRESH_VIEW);
        mi.setImage(refreshImage);
        mi.setEnabled(query.hasRefresh());
        mi.addSelectionListener(new RefreshSelectionListener(this));
        new MenuItem(menu, SWT.SEPARATOR);

        // The shared document items come next; the returned flag is passed to each separator call
        // below.
        boolean commandJustExecuted = DocumentMenuHelper.addDocumentItems(this, menu, query, false);

        // A single copyable document gets "Copy Document", otherwise several copyable documents
        // get "Copy Selected Documents"; both share the copy accelerator and image, and with
        // neither flag no copy item is added.
        if (query.hasCopyDoc()) {
            DocumentMenuHelper.addSeparator(menu, commandJustExecuted);

            mi = new ContextMenuItem(menu, SWT.PUSH);
            mi.setText("Copy Document");
            ShortcutUtils.setAccelerator(mi, ActionIds.MAIN_MENU_EDIT_COPY_DOCUMENT);
            mi.setImage(copyImage);
            mi.addSelectionListener(new TabRefreshListener(this));
        } else if (query.hasCopyMultipleDocs()) {
            DocumentMenuHelper.addSeparator(menu, commandJustExecuted);

            mi = new ContextMenuItem(menu, SWT.PUSH);
            mi.setText("Copy Selected Documents");
            ShortcutUtils.setAccelerator(mi, ActionIds.MAIN_MENU_EDIT_COPY_DOCUMENT);
            mi.setImage(copyImage);
            mi.addSelectionListener(new TabReloadListener(this));
        }
    }

    /**
     * Resets the tab before loading a new result: the view mode is reapplied, the shown documents
     * are cleared, the task handle and the query's owner are set to null, and only then does the
     * base class take the query. Subclasses add their own steps after this call.
     */
    @Override
    public void setQueryResult(CurrentOpsQuery query, boolean replaceValues) {
        setViewMode(getViewMode());
        clearDocuments();
        setTaskHandle((TaskHandle) null);
        query.setOwner(null);
        super.setQueryResult(query, replaceValues);
    }

    /*
     * the document editing hooks below are not used by the statistics tabs
     */

    @Override
    public void onEditModeChanged(boolean isVisible) {
    }

    @Override
    public void onReadOnlyChanged(boolean isVisible) {
    }

    @Override
    public void onFieldSelected(DocumentField2 selectedField, List selectedPath, int ordinalPos,
                   String viewFormat, FieldType fieldType, Object fieldValue, DocumentScope selectedFieldScope) {
    }

    @Override
    public void onFieldFormatChanged(DocumentField2 selectedField, String viewFormat) {
    }

    @Override
    public void onAddDocument() {
    }

    @Override
    public void onEditDocument() {
    }

    @Override
    public void onDeleteDocument() {
    }

    @Override
    public void onCloneDocument() {
    }

    @Override
    public void onAddField() {
    }

    @Override
    public void onEditValue() {
    }

    @Override
    public void onRenameField() {
    }

    @Override
    public void onRemoveField() {
    }

    @Override
    public void onSetNullValue() {
    }

    @Override
    public void onViewDocument() {
    }

    @Override
    public void onImportDocuments() {
    }

    @Override
    public void onExportDocuments() {
    }

    @Override
    public void onPasteDocuments() {
    }

    @Override
    public void onCopyValue() {
    }

    @Override
    public void onShowQueryCode() {
    }

    /**
     * With all three checks returning false whatever isVisible is, the view offers no edit, delete
     * or insert, which matches the empty editing hooks above.
     */
    @Override
    public boolean canEditDocuments(boolean isVisible) {
        return false;
    }

    @Override
    public boolean canRemoveDocuments(boolean isVisible) {
        return false;
    }

    @Override
    public boolean canInsertDocuments(boolean isVisible) {
        return false;
    }

}
