package t3.eldanex.gui.queries;

import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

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
import org.eclipse.swt.widgets.Text;

import t3.eldanex.gui.drafts.Drafts;
import t3.eldanex.gui.intellishell.IntelliShellHistory;
import t3.eldanex.gui.recent.Bookmark;
import t3.eldanex.gui.resources.QueryPreviewWidget;
import t3.eldanex.gui.sqltab.SqlHistory;
import t3.utils.queries.QueryStore;
import t3.utils.swt.tabs.ClientHandle;
import t3.utils.swt.tabs.TabContentComposite;

/**
 * The Query Manager tab: the queries run from the query tabs and the unsaved drafts, newest first,
 * with a filter over their names and texts and a preview of the selected one. Only one such tab is
 * open at a time; the main window refreshes it when it is brought back.
 */
public class QueryManagerTab extends TabContentComposite {

    private static final DateTimeFormatter TIME_FORMAT =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").withZone(ZoneId.systemDefault());

    private final Text filterText;
    private final TableViewer viewer;
    private final QueryPreviewWidget preview;
    private final Label sharingNote;

    private QueryManagerTab(ClientHandle parent) {
        super(parent, SWT.NONE);
        setLayout(new GridLayout(1, false));
        filterText = new Text(this, SWT.BORDER | SWT.SEARCH | SWT.ICON_SEARCH);
        filterText.setMessage("Filter queries");
        filterText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        filterText.addModifyListener(e -> refresh());

        SashForm sash = new SashForm(this, SWT.VERTICAL);
        sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        viewer = new TableViewer(sash, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
        viewer.getTable().setHeaderVisible(true);
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        addColumn("Query", 400, b -> b.getName() != null ? b.getName() : b.getText());
        addColumn("Last used", 150, b -> b.getTimestamp() == null ? "" : TIME_FORMAT.format(b.getTimestamp()));
        Composite previewArea = new Composite(sash, SWT.NONE);
        previewArea.setLayout(new GridLayout(1, false));
        preview = new QueryPreviewWidget(previewArea, SWT.BORDER);
        viewer.addSelectionChangedListener(e -> preview.setBookmark(
                (Bookmark) ((IStructuredSelection) e.getSelection()).getFirstElement()));
        sash.setWeights(new int[] { 2, 1 });

        sharingNote = new Label(this, SWT.WRAP);
        sharingNote.setText("Saved queries can be shared with your team from My Resources.");
        sharingNote.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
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

    /**
     * Reads the stores again and shows the items matching the filter, newest first. The SQL tab
     * and IntelliShell record their runs in their own histories, so those are read with the rest.
     */
    public void refresh() {
        String filter = filterText.getText();
        List items = new ArrayList(QueryStore.getInstance().search(filter, false));
        items.addAll(SqlHistory.shared().search(filter, false));
        items.addAll(IntelliShellHistory.getInstance().search(filter, false));
        items.addAll(Drafts.getInstance().search(filter, false));
        items.sort(java.util.Comparator.comparing(Bookmark::getTimestamp,
                java.util.Comparator.nullsLast(java.util.Comparator.reverseOrder())));
        viewer.setInput(items);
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
