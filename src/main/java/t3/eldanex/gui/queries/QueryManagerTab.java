package t3.eldanex.gui.queries;

import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.explorer.nodes.LocalResourcesFolder;
import app.sharing.ItemType;
import t3.eldanex.gui.aggregation.store.AggregateStore;
import t3.eldanex.gui.drafts.Drafts;
import t3.eldanex.gui.intellishell.IntelliShellHistory;
import t3.eldanex.gui.intellishell.SharedStore;
import t3.eldanex.gui.recent.Bookmark;
import t3.eldanex.gui.recent.ProjectStore;
import t3.eldanex.gui.recent.RecentFolder;
import t3.eldanex.gui.recent.ResourceRegistry;
import t3.eldanex.gui.resources.QueryPreviewWidget;
import t3.eldanex.gui.sqltab.MapStore;
import t3.eldanex.gui.sqltab.SqlHistory;
import t3.eldanex.gui.support.QueryPickerDialog;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.queries.QueryStore;
import t3.utils.querymanager.BookmarkTabCallbacks;
import t3.utils.querymanager.QueryFolder;
import t3.utils.querymanager.QueryFolderHelper;
import t3.utils.sql.SqlStore;
import t3.utils.swt.tabs.ClientHandle;
import t3.utils.swt.tabs.TabContentComposite;

/**
 * The Query Manager tab: the saved queries of every kind with their folders, the queries run from
 * the query tabs and the unsaved drafts, newest first, with a filter over their names and texts
 * and a preview of the selected one. A double click opens the entry in its tab; saved queries are
 * put in query folders, which are made here too. Only one such tab is open at a time; the main
 * window refreshes it when it is brought back.
 */
public class QueryManagerTab extends TabContentComposite implements BookmarkTabCallbacks {

    private static final DateTimeFormatter TIME_FORMAT =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").withZone(ZoneId.systemDefault());

    private final Text filterText;
    private final TableViewer viewer;
    private final QueryPreviewWidget preview;
    private final Label sharingNote;
    /** Where each listed entry is kept: its folder's path for a saved query, else "History". */
    private final Map<Object, String> places = new IdentityHashMap<>();

    private QueryManagerTab(ClientHandle parent) {
        super(parent, SWT.NONE);
        setLayout(new GridLayout(2, false));
        filterText = new Text(this, SWT.BORDER | SWT.SEARCH | SWT.ICON_SEARCH);
        filterText.setMessage("Filter queries");
        filterText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        filterText.addModifyListener(e -> onRefresh());
        createFolderTools();

        SashForm sash = new SashForm(this, SWT.VERTICAL);
        sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        viewer = new TableViewer(sash, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
        viewer.getTable().setHeaderVisible(true);
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        addColumn("Query", 400, b -> b.getName() != null ? b.getName() : b.getText());
        addColumn("Folder", 200, b -> places.get(b));
        addColumn("Last used", 150, b -> b.getTimestamp() == null ? "" : TIME_FORMAT.format(b.getTimestamp()));
        Composite previewArea = new Composite(sash, SWT.NONE);
        previewArea.setLayout(new GridLayout(1, false));
        preview = new QueryPreviewWidget(previewArea, SWT.BORDER);
        viewer.addSelectionChangedListener(e -> preview.setBookmark(
                (Bookmark) ((IStructuredSelection) e.getSelection()).getFirstElement()));
        viewer.addDoubleClickListener(e -> onOpen((Bookmark) ((IStructuredSelection) e.getSelection()).getFirstElement()));
        sash.setWeights(new int[] { 2, 1 });

        sharingNote = new Label(this, SWT.WRAP);
        sharingNote.setText("Saved queries can be shared with your team from My Resources.");
        sharingNote.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
        setTitle("Query Manager");
        refresh();
    }

    public static QueryManagerTab create(ClientHandle parent) {
        return new QueryManagerTab(parent);
    }

    private void addColumn(String title, int width, java.util.function.Function<Bookmark, String> text) {
        TableViewerColumn column = new TableViewerColumn(viewer, SWT.NONE);
        column.getColumn().setText(title);
        column.getColumn().setWidth(width);
        column.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                String value = text.apply((Bookmark) element);
                return value == null ? "" : value;
            }
        });
    }

    /** "New folder" makes a query folder at the top; "Move to folder" puts the selected saved query in one. */
    private void createFolderTools() {
        ToolBar bar = new ToolBar(this, SWT.FLAT | SWT.RIGHT);
        ToolItem newFolder = new ToolItem(bar, SWT.PUSH);
        newFolder.setText("New folder");
        newFolder.setImage(IconRegistry2.getIcon(IconKey.NewBookmarkFolder));
        newFolder.addListener(SWT.Selection, e -> QueryFolderHelper.addQueryFolder(
                new LocalResourcesFolder(ItemType.BOOKMARK), getShell(), (created, folder) -> onRefresh()));
        ToolItem move = new ToolItem(bar, SWT.DROP_DOWN);
        move.setText("Move to folder");
        move.setImage(IconRegistry2.getIcon(IconKey.FolderBookmarks));
        Menu folders = new Menu(getShell(), SWT.POP_UP);
        addDisposeListener(e -> folders.dispose());
        move.addListener(SWT.Selection, e -> {
            for (MenuItem old : folders.getItems()) {
                old.dispose();
            }
            // Each folder is a check item, checked where the selected entry is; checking one moves it there.
            Object selected = viewer.getStructuredSelection().getFirstElement();
            List<RecentFolder> all = new ArrayList<>(List.of(ProjectStore.current().getRoot()));
            ProjectStore.current().getBookmarks().forEach(b -> all.add((RecentFolder) b));
            for (RecentFolder folder : all) {
                MenuItem item = new MenuItem(folders, SWT.CHECK);
                item.setText(pathOf(folder));
                item.setImage(IconRegistry2.getIcon(folder.getIcon()));
                item.setSelection(selected instanceof Bookmark b && folder.getUuid().equals(
                        b.getParentUuid() == null ? ResourceRegistry.getRootId() : b.getParentUuid()));
                item.addListener(SWT.Selection, ev -> onStateChanged(folder, item.getSelection()));
            }
            org.eclipse.swt.graphics.Rectangle r = move.getBounds();
            folders.setLocation(bar.toDisplay(r.x, r.y + r.height));
            folders.setVisible(true);
        });
    }

    /** The folder's name after those of the folders it sits in. */
    private static String pathOf(QueryFolder folder) {
        String path = folder.getName();
        for (QueryFolder p = folder.getParent(); p != null; p = p.getParent()) {
            path = p.getName() + "/" + path;
        }
        return path;
    }

    /**
     * Reads the stores again and shows the items matching the filter, newest first. The SQL tab
     * and IntelliShell record their runs in their own histories, so those are read with the rest.
     */
    public void refresh() {
        String filter = filterText.getText();
        places.clear();
        List items = new ArrayList();
        for (Bookmark saved : savedQueries()) {
            if (saved.matches(filter, false)) {
                items.add(saved);
                QueryFolder folder = ResourceRegistry.projectStore.getById(saved.getParentUuid()) instanceof RecentFolder f
                        ? f : ProjectStore.current().getRoot();
                places.put(saved, pathOf(folder));
            }
        }
        List runs = new ArrayList(QueryStore.getInstance().search(filter, false));
        runs.addAll(SqlHistory.shared().search(filter, false));
        runs.addAll(IntelliShellHistory.getInstance().search(filter, false));
        runs.addAll(Drafts.getInstance().search(filter, false));
        runs.forEach(r -> places.put(r, "History"));
        items.addAll(runs);
        items.sort(java.util.Comparator.comparing(Bookmark::getTimestamp,
                java.util.Comparator.nullsLast(java.util.Comparator.reverseOrder())));
        viewer.setInput(items);
    }

    /** The saved queries of every kind, as the resources tree lists them. */
    private static List<Bookmark> savedQueries() {
        List<Bookmark> saved = new ArrayList<>(SqlStore.current().getBookmarks());
        saved.addAll(SharedStore.current().getBookmarks());
        saved.addAll(AggregateStore.current().getBookmarks());
        saved.addAll(MapStore.current().getBookmarks());
        return saved;
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    /** Brought to the front, the tab shows what was run or saved in the meantime. */
    @Override
    public void onActivated() {
        super.onActivated();
        onRefresh();
    }

    /** Opens the entry in the tab of its kind, on the collection chosen in the connection tree. */
    @Override
    public void onOpen(Bookmark bookmark) {
        if (bookmark != null) {
            new QueryPickerDialog(getShell(), bookmark).open();
        }
    }

    /** A folder of the move menu was checked: the selected saved query goes into it. */
    @Override
    public void onStateChanged(Bookmark folder, boolean checked) {
        if (!checked) {
            return;
        }
        Object selected = viewer.getStructuredSelection().getFirstElement();
        if (!"History".equals(places.get(selected)) && selected instanceof Bookmark query) {
            ((RecentFolder) folder).setEntries(List.of(query));
            onRefresh();
        } else {
            MessageDialogs.showInfo(getShell(), "Move to folder", "Please select a saved query to move.");
        }
    }

    /** Shows the team-sharing note only while team sharing is enabled. */
    public void setActive(boolean active) {
        sharingNote.setVisible(active);
        ((GridData) sharingNote.getLayoutData()).exclude = !active;
        layout(true, true);
    }

    @Override
    public boolean setFocus() {
        return filterText.setFocus();
    }
}
