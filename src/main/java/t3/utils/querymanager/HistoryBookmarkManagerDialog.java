/*
 * Shows a dialog with a history tab and a bookmark tab for one query kind, letting the user load,
 * save or delete entries through the callbacks passed in. The bookmark tab is always built and is
 * handed to the history tab, and the history tab exists only when a delete callback is given.
 * currentTab records which tab the Load button acts on, and onTabSelected keeps it in step with
 * the user's choice by matching tab titles. Load is sent to the current tab and Close goes to
 * closeWindow.
 */
package t3.utils.querymanager;

import t3.utils.saved.ui.dialogs.QueryTabKind;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiConsumer;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.utils.Platform;
import t3.utils.gui.dialogs.CustomDialog;
import t3.utils.swt.AggregationToolBar;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.WidgetUtils;

public class HistoryBookmarkManagerDialog extends CustomDialog {

    /**
     * The query kind supplies the window title and, through ManagerTab, the text of each tab
     * title.
     */
    private final QueryTabKind query;

    /**
     * Decides which tab Load acts on. It is replaced when a tab is selected and forced to BOOKMARK
     * when no history tab exists.
     */
    private ManagerTab currentTab;
    /**
     * Stays null when onDelete is null, so every use checks it first.
     */
    private HistoryTab historyTab;
    private BookmarkTab bookmarkTab;

    private final t3.eldanex.gui.recent.RecentItemStore recentItemStore;
    private final t3.eldanex.gui.recent.ResourceRegistry queryManager;

    /**
     * Only onLoad is required to be non-null. onSave and onDelete may be null, and a null onDelete
     * drops the history tab.
     */
    BiConsumer onLoad;
    BiConsumer onSave;
    BiConsumer onDelete;

    /**
     * Passed only to the history tab, so it has no effect when that tab is not created.
     */
    private final Optional selectedFolder;

    public HistoryBookmarkManagerDialog(Shell parentShell,
                                        QueryTabKind query,
                                        ManagerTab tab,
                                        Optional selectedBookmarkFolder,
                                        t3.eldanex.gui.recent.RecentItemStore recentItemStore,
                                        t3.eldanex.gui.recent.ResourceRegistry queryModel,
                                        BiConsumer onLoad,
                                        BiConsumer onSave,
                                        BiConsumer onDelete) {
        super(parentShell, "HistoryBookmarkManagerWindow_", true);
        this.query = Objects.requireNonNull(query);
        this.currentTab = Objects.requireNonNull(tab);

        this.selectedFolder = selectedBookmarkFolder;
        this.onLoad = Objects.requireNonNull(onLoad);
        this.onSave = onSave;
        this.onDelete = onDelete;

        this.recentItemStore = Objects.requireNonNull(recentItemStore);
        this.queryManager = Objects.requireNonNull(queryModel);

        setDefaultSize(650, 600);
        setTitle(query.getManagerTabTitle());
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        final Composite composite = (Composite) super.createDialogArea(parent);
        composite.setLayout(LayoutBuilder.create()
                .margins(10, 10)
                .spacing(10, 10)
                .build());
        composite.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, true).build());

        AggregationToolBar tabFolder = new AggregationToolBar(composite, true);
        tabFolder.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL).setGrabExcessSpace(true, true).build());
        // construct bookmarkTab first so that it can be handed off to historyTab
        this.bookmarkTab = new BookmarkTab(this, query, queryManager, onLoad, onSave);
        // the history tab is only created when a delete handler is given
        if (onDelete != null) {
            this.historyTab = new HistoryTab(this, query, recentItemStore, onLoad, onSave, onDelete, bookmarkTab, selectedFolder);
            // The history tab is added before the bookmark tab, so when present it sits first in
            // the folder.
            tabFolder.addTab(ManagerTab.HISTORY.getTabTitle(query), historyTab.createControl(tabFolder));
        }
        tabFolder.addTab(ManagerTab.BOOKMARK.getTabTitle(query), bookmarkTab.createControl(tabFolder));
        tabFolder.addSelectionListener(new TabFolderSelectionListener(this));

        // Choose initial tab
        final BookmarkSubTab tabToSelect;
        // The bookmark choice selects index 1 directly. The history choice makes no selection
        // call, and only the tab to refresh changes.
        if (ManagerTab.BOOKMARK.equals(currentTab)) {
            tabFolder.setSelection(1);
            tabToSelect = bookmarkTab;
        } else if (historyTab != null) {
            tabToSelect = historyTab;
        } else {
            // If no history tab was created, the bookmark tab is the only tab shown.
            currentTab = ManagerTab.BOOKMARK;
            tabToSelect = bookmarkTab;
        }
        // The refresh is deferred through WidgetUtils.runLater rather than run inline while the
        // dialog area is still being built.
        WidgetUtils.runLater(() -> tabToSelect.refreshLayout());

        return composite;
    }
    
    /**
     * Returns early for events whose item is not a CTabItem or has a blank title. Otherwise the
     * title is compared with each ManagerTab's formatted title. For example, with a query label of
     * Query, a tab titled "Query browser" sets currentTab to BOOKMARK, and a title that matches
     * nothing leaves currentTab as it was.
     */
    final void onTabSelected(SelectionEvent e) {
        if (e == null || !(e.item instanceof CTabItem)) {
            return;
        }
        String tabTitle = ((CTabItem) e.item).getText();
        if (StringUtils.isBlank(tabTitle)) {
            return;
        }

        for (ManagerTab tab : ManagerTab.values()) {
            if (tab.getTabTitle(query).equals(tabTitle)) {
                this.currentTab = tab;
                break;
            }
        }

        ((CTabItem) e.item).getControl().getShell().layout(true, true);

        // Both tabs are refreshed on every switch, whichever one was picked; the history table
        // only if that tab exists.
        if (historyTab != null) {
            historyTab.refreshTable();
        }
        bookmarkTab.refreshLayout();
    }

    /*
        Configure the buttons so that the same button can occupy different places depending on the OS.
     */
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // The button bar grabs the full width so the spacer label created below has room to fill.
        final GridData buttonData = GridDataBuilder.create()
                .setAlignment(SWT.FILL, SWT.CENTER)
                .setGrabExcessSpace(true, false)
                .build();
        parent.setLayoutData(buttonData);

        final GridData separatorData = GridDataBuilder.create()
                .setAlignment(SWT.FILL, SWT.CENTER)
                .setGrabExcessSpace(true, false)
                .build();
        // This empty label is the spacer. It is created before the buttons, so it sits to their
        // left and takes the spare width.
        new Label(parent, SWT.NULL).setLayoutData(separatorData);

        // The spacer occupies a grid cell of its own, so the column count grows by one to keep it
        // on the same row as the buttons.
        final GridLayout parentLayout = (GridLayout) parent.getLayout();
        // add extra column for space separator
        parentLayout.numColumns += 1;
        // Unequal columns let the spacer take the extra width while each button keeps its own
        // size.
        parentLayout.makeColumnsEqualWidth = false;

        // Windows puts Load first and other platforms put Close first. Load is the default button
        // in both cases.
        if (Platform.isWindows()) {
            createButton(parent, IDialogConstants.OK_ID, "&Load", true);
            createButton(parent, IDialogConstants.CANCEL_ID, "&Close", false);
        } else {
            createButton(parent, IDialogConstants.CANCEL_ID, "&Close", false);
            createButton(parent, IDialogConstants.OK_ID, "&Load", true);
        }
    }

    @Override
    protected void buttonPressed(int buttonId) {
        // Load does not close the dialog here; only Close does. Any other id is only logged.
        switch (buttonId) {
            case IDialogConstants.OK_ID:
                loadSelected();
                break;

            case IDialogConstants.CANCEL_ID:
                closeDialog();
                break;

            default:
                Logger.warn(String.format("unrecognized button id: %d", buttonId));
        }
    }

    /**
     * History is used only when that tab exists and is current. BOOKMARK sends Load to the
     * bookmark tab, and any other state loads nothing.
     */
    private void loadSelected() {
        if (historyTab != null && ManagerTab.HISTORY.equals(currentTab)) {
            historyTab.loadSelected();
        } else if (ManagerTab.BOOKMARK.equals(currentTab)) {
            bookmarkTab.onLoad();
        }
    }

    private void closeDialog() {
        closeWindow();
    }

    /**
     * Public so other code can close the dialog. The close call is passed to
     * WidgetUtils.runOnDisplay with the default Display instead of being made directly.
     */
    public void closeWindow() {
        WidgetUtils.runOnDisplay(Display.getDefault(), this::close);
    }
}
