/*
 * Builds a table picker: a filter text box and a table-type combo above a tree of schema nodes.
 * loadConnection takes the connection's cached RootNode, makes it the tree root, and expands the
 * tree once both the tree and the model have finished loading. Changing the filter text or the
 * type calls refreshTree, which pushes both filters into the model and then refreshes or expands
 * the tree. Selections and double clicks hand tables to the optional handlers. The shared
 * schemaModel is null until loadConnection runs and again after disconnect, and refreshTree does
 * nothing while it is null.
 */
package t3.utils.export.tabletree;

import static t3.utils.swt.GridDataBuilder.create;
import static t3.utils.swt.GridDataBuilder.createFilled;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.veltavio.session.OpenConnection;
import t3.utils.gui.AuthModeCombo;
import t3.utils.gui.ColumnNode;
import t3.utils.gui.TraverseTextBase;
import t3.utils.gui.GuiAssets;
import t3.utils.gui.icons.IconKey;
import t3.utils.properties.DefaultStoreHolder;
import t3.utils.properties.ManagedPropertyStore;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.WidgetUtils;

public class FilterTableTree extends Composite {
    final ColumnNode tree;
    private RootNode schemaModel;
    /**
     * The selection and open handlers are optional and are checked for null before use. The load
     * handler is given a default in the constructor, which setLoadHandler replaces.
     */
    private Consumer selectionHandler;
    private Consumer tableOpenHandler;
    private Consumer loadHandler;
    private final TraverseTextBase filterBox;
    private final AuthModeCombo typeCombo;

    public FilterTableTree(Composite parent, int style, boolean multiSelect) {
        super(parent, style);

        setLayout(LayoutBuilder.create().build());

        Composite searchBar = new Composite(this, SWT.NONE);
        searchBar.setLayoutData(create().setAlignment(SWT.FILL, SWT.FILL).setGrabExcessSpace(true, false).build());
        searchBar.setLayout(LayoutBuilder.createCompact().setColumns(2).build());
        filterBox = new SearchTextField(this, searchBar, "Type here to filter SQL Tables", 128);
        filterBox.setLayoutData(createFilled().setGrabExcessSpace(true, false).build());

        Composite typeRow = new Composite(searchBar, SWT.NONE);
        typeRow.setLayoutData(create().build());
        typeRow.setLayout(LayoutBuilder.create().setColumns(2).build());
        new Label(typeRow, SWT.NONE).setText("Show:");
        // Only written to here: each type change stores the combo's display string under
        // "sqlFilter" in this scoped store.
        ManagedPropertyStore filterStore = DefaultStoreHolder.getDefault().scoped("SqlFilterTable");
        typeCombo = new AuthModeCombo(typeRow, Arrays.asList(TableTypeFilter.values()), TableTypeFilter.ALL, TableTypeFilter::getDisplayString);
        typeCombo.setLayoutData(createFilled().setGrabExcessSpace(true, false).build());

        tree = new ColumnNode(this, SWT.NONE, multiSelect);
        tree.setLayoutData(createFilled().setGrabExcessSpace(true, true).build());
        // The list passed to this listener is ignored; selectedTables reads the tree again and
        // keeps leaf items only.
        tree.addSelectionListener((Consumer<List<TreeItemBase>>) selected -> {
            if (selectionHandler != null) {
                selectionHandler.accept(selectedTables());
            }
        });

        // Only a double click on exactly one item does anything. A leaf passes its table to the
        // open handler, and any other node has its expansion toggled.
        tree.addDoubleClickListener((Consumer<List<TreeItemBase>>) selected -> {
            if (selected.size() == 1) {
                TreeItemBase item = selected.get(0);
                if (item.isLeaf()) {
                    if (tableOpenHandler != null) {
                        tableOpenHandler.accept(item.getTable());                    }
                } else {
                    tree.toggleExpand(item);
                }
            }
        });

        filterBox.addDelayListener(new SearchDelayListener(this));

        // The choice is stored and persisted before refreshTree runs, so it is saved even when no
        // connection is loaded.
        typeCombo.addSelectionListener((Consumer<TableTypeFilter>) filter -> {
            filterStore.put("sqlFilter", filter.getDisplayString());
            filterStore.persist();
            refreshTree();
        });

        Composite hintPanel = new Composite(this, SWT.NONE);
        hintPanel.setLayout(LayoutBuilder.create().setColumns(2).build());
        hintPanel.setLayoutData(createFilled().build());
        new Label(hintPanel, SWT.NONE).setImage(GuiAssets.getIcon(IconKey.Warning));
        new Label(hintPanel, SWT.NONE).setText("Tables could not be prefetched, search will only work over fully expanded nodes.");
        // Starts hidden. Only the default load handler below makes it visible, and only when the
        // model reports that prefetching failed.
        hintPanel.setVisible(false);

        setLoadHandler((Consumer<Boolean>) loaded -> {
            if (! loaded) {
                WidgetUtils.runAfterLayout(hintPanel, () -> hintPanel.setVisible(true));
            }
        });
    }

    /**
     * Returns without doing anything when no connection is loaded.
     */
    final void refreshTree() {
        if (schemaModel != null) {
            schemaModel.setTypeFilter(typeCombo.getSelected());
            String text = filterBox.findText().orElse("");
            // Splits the text on runs of whitespace, so "orders  cust" gives ["orders", "cust"].
            // Empty text gives [""], and " a" gives ["", "a"].
            schemaModel.setTableNameFilters(Arrays.asList(text.split("\\s+")));

            //Only expand the nodes if there is text in the filter box or if a specific table type is selected.
            //Otherwise the tree is only refreshed.
            if (text.isEmpty() && typeCombo.getSelected() == TableTypeFilter.ALL) {
                // Both branches wait for the model's load future. Redraw is switched off around
                // the refresh so the tree repaints once, after all changes.
                schemaModel.getLoadFuture().thenAccept(loaded -> {
                    if ((Boolean) loaded) {
                        WidgetUtils.runAfterLayout(tree, () -> {
                            tree.getViewer().getControl().setRedraw(false);
                            tree.getViewer().refresh();
                            tree.getViewer().getControl().setRedraw(true);
                        });
                    } else {
                        // If prefetching failed, the tree is only refreshed and not expanded. This
                        // matches the hint that search covers only nodes that are already
                        // expanded.
                        tree.getViewer().refresh();
                    }
                });
            } else {
                schemaModel.getLoadFuture().thenAccept(loaded -> {
                    if ((Boolean) loaded) {
                        WidgetUtils.runAfterLayout(tree, () -> {
                            tree.getViewer().getControl().setRedraw(false);
                            // expandAll runs before refresh, so matches below the top level come
                            // into view.
                            tree.getViewer().expandAll();
                            tree.getViewer().refresh();
                            tree.getViewer().getControl().setRedraw(true);
                        });
                    } else {
                        tree.getViewer().refresh();
                    }
                });
            }
        }
    }

    /**
     * Group nodes are dropped and only the tables of leaf items are returned.
     */
    private List selectedTables() {
        return tree.getSelectedItems().stream()
                   .filter(TreeItemBase::isLeaf)
                   .map(TreeItemBase::getTable)
                   .collect(Collectors.toList());
    }

    public void loadConnection(OpenConnection connection) {
        // The same connection always gets the same cached model, so reconnecting reuses metadata
        // that was already loaded.
        schemaModel = ConnectionCache.INSTANCE.forConnection(connection);
        tree.setRoot(schemaModel.createRootChildNode());
        tree.setVisible(true);
        // Waits first for the tree's own load and then for the model's load future, both
        // asynchronously.
        tree.whenLoaded().thenAcceptAsync(ignored -> schemaModel.getLoadFuture().thenAcceptAsync(loaded -> {
            if ((Boolean) loaded) {
                WidgetUtils.runAfterLayout(tree, () -> {
                    // With a single top-level item, the whole tree is expanded. With several, only
                    // the first level is.
                    if (tree.getViewer().getTree().getItems().length == 1) {
                        tree.getViewer().expandAll();
                    } else {
                        tree.getViewer().expandToLevel(1);
                    }
                });
            }
            // Runs whether or not loading succeeded, and passes the Boolean result to the handler.
            loadHandler.accept(loaded);
        }));
    }

    /**
     * Clearing the model makes refreshTree ignore later filter changes. The tree is hidden only
     * when it is not busy.
     */
    public void disconnect() {
        schemaModel = null;
        if (! WidgetUtils.isBusy(tree)) {
            tree.setVisible(false);
        }
    }

    public void setSelectionHandler(Consumer selectionHandler) {
        this.selectionHandler = selectionHandler;
    }

    public void setTableOpenHandler(Consumer tableOpenHandler) {
        this.tableOpenHandler = tableOpenHandler;
    }

    /**
     * Replacing the handler also replaces the constructor's default, which showed the prefetch
     * warning.
     */
    public void setLoadHandler(Consumer loadHandler) {
        this.loadHandler = loadHandler;
    }
}
