/*
 * Builds one toolbar for either the history tab or the bookmark tab. Three push items are shared,
 * and their text, icon and action change with the tab. An Open Query Manager item is added only on
 * the bookmark tab. The constructor creates the items in display order, then configureItems labels
 * them and wires each to its consumer. On the bookmark tab the set-default item is disposed unless
 * the query kind is COLLECTION_TAB, so the enable setters check for disposal before touching an
 * item.
 */
package t3.utils.querymanager;

import t3.utils.saved.ui.dialogs.QueryTabKind;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.QueryType;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.WidgetFactory2;
import t3.utils.swt.WidgetUtils;

public class HistoryBookmarkToolBar {
    private final ManagerTab tab;
    private final QueryTabKind query;
    private final ToolItem saveItem;
    private final ToolItem setDefaultItem;
    private final ToolItem clearItem;
    /**
     * Not final because it is created only on the bookmark tab; on the history tab it stays null.
     */
    private ToolItem openManagerItem;
    /**
     * Holds the QueryType itself, and its string form fills the %s in the item texts.
     */
    private final QueryType queryTypeName;

    public HistoryBookmarkToolBar(final Composite parent,
                                  ManagerTab tab,
                                  QueryTabKind query,
                                  Consumer saveAction,
                                  Consumer setFavoriteAction,
                                  Consumer deleteAction,
                                  Consumer openQueryManagerAction) {
        this.tab = tab;
        this.query = query;
        this.queryTypeName = query.getQueryType();

        final ToolBar toolbar = (ToolBar) WidgetFactory2.TOOLBAR.create(parent);
        toolbar.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.CENTER).setGrabExcessSpace(true, false).build());
        this.saveItem = new ToolItem(toolbar, SWT.PUSH);
        this.setDefaultItem = new ToolItem(toolbar, SWT.PUSH);
        this.clearItem = new ToolItem(toolbar, SWT.PUSH);
        // Uses the same condition as the openManagerItem block in configureItems, so that item is
        // non-null whenever it is configured.
        if (tab.equals(ManagerTab.BOOKMARK)) {
            this.openManagerItem = new ToolItem(toolbar, SWT.PUSH);
        }
        configureItems(saveAction, setFavoriteAction, deleteAction, openQueryManagerAction);
    }

    private void configureItems(Consumer saveAction,
                                Consumer setFavoriteAction,
                                Consumer deleteAction,
                                Consumer openQueryManagerAction) {
        // On HISTORY the save item bookmarks an entry and the clear item empties the history. On
        // BOOKMARK they edit the entry and remove the selection.
        if (ManagerTab.HISTORY.equals(tab)) {
            saveItem.setImage(IconRegistry2.getIcon(IconKey.Bookmark));
            saveItem.setText(String.format("Save as %s", queryTypeName));
            clearItem.setText("Clear history");
        } else {
            saveItem.setImage(IconRegistry2.getIcon(IconKey.Edit));
            saveItem.setText(String.format("Edit %s", queryTypeName));
            clearItem.setText("Remove selected");
        }
        saveItem.addSelectionListener(new ConsumerSelectionListener(this, saveAction));
        if (ManagerTab.BOOKMARK.equals(tab)) {
            setDefaultItem.setImage(IconRegistry2.getIcon(IconKey.SetDefault));
            setDefaultItem.setText(String.format("Set default %s", queryTypeName));
            clearItem.setImage(IconRegistry2.getIcon(IconKey.Delete));
            openManagerItem.setText("Open Query Manager");
            openManagerItem.setImage(IconRegistry2.getIcon(IconKey.OpenQueryManager));
            openManagerItem.addSelectionListener(new ConsumerSelectionListener(this, openQueryManagerAction));
        } else {
            // On HISTORY this item becomes "Remove selected" but still runs setFavoriteAction,
            // while deleteAction goes to the clear item.
            setDefaultItem.setImage(IconRegistry2.getIcon(IconKey.Delete));
            setDefaultItem.setText("Remove selected");
            clearItem.setImage(IconRegistry2.getIcon(IconKey.Broom));
        }
        setDefaultItem.addSelectionListener(new ConsumerSelectionListener(this, setFavoriteAction));
        // On the bookmark tab, keep setDefaultItem only for the collection tab query
        if (ManagerTab.BOOKMARK.equals(tab) && !QueryTabKind.COLLECTION_TAB.equals(query)) {
            setDefaultItem.dispose();
        }
        clearItem.addSelectionListener(new ConsumerSelectionListener(this, deleteAction));
    }

    /**
     * Each setter skips items that are already disposed, as setDefaultItem is on bookmark tabs
     * other than COLLECTION_TAB.
     */
    public void setSaveEnabled(boolean status) {
        if (!WidgetUtils.isDisposed(saveItem)) {
            saveItem.setEnabled(status);
        }
    }

    public void setSetDefaultEnabled(boolean status) {
        if (!WidgetUtils.isDisposed(setDefaultItem)) {
            setDefaultItem.setEnabled(status);
        }
    }

    public void setClearEnabled(boolean status) {
        if (!WidgetUtils.isDisposed(clearItem)) {
            clearItem.setEnabled(status);
        }
    }
}
