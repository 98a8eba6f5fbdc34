package t3.utils.querymanager;

import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;

import t3.utils.swt.GridDataBuilder;

/**
 * The list of entries of a manager tab: one column showing each entry on a single line, with
 * several rows selectable. The label provider asks the owning tab how entries are shown.
 */
class ManagerTable
{
    /** Longest text shown in a row; longer queries end with an ellipsis. */
    static final int MAX_TEXT_LENGTH = 250;

    final BookmarkSubTab tab;
    private final TableViewer viewer;

    ManagerTable(BookmarkSubTab tab, Composite parent)
    {
        this.tab = tab;
        viewer = new TableViewer(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        final TableViewerColumn column = new TableViewerColumn(viewer, SWT.NONE);
        column.setLabelProvider(new ManagerLabelProvider(this));
        final Table table = viewer.getTable();
        table.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        // The only column always spans the whole table.
        table.addControlListener(new ControlAdapter()
        {
            @Override
            public void controlResized(ControlEvent e)
            {
                column.getColumn().setWidth(table.getClientArea().width);
            }
        });
    }

    /** Multi-line queries are shown on one line, with runs of white space as one blank. */
    String formatText(String text)
    {
        if (text == null)
        {
            return "";
        }
        final String line = text.replaceAll("\\s+", " ").trim();
        return line.length() > MAX_TEXT_LENGTH ? line.substring(0, MAX_TEXT_LENGTH) + "\u2026" : line;
    }

    void setItems(List items)
    {
        viewer.setInput(items == null ? Collections.emptyList() : items);
    }

    List getSelectedItems()
    {
        return ((IStructuredSelection) viewer.getSelection()).toList();
    }

    int getItemCount()
    {
        return viewer.getTable().getItemCount();
    }

    TableViewer getViewer()
    {
        return viewer;
    }

    Table getTable()
    {
        return viewer.getTable();
    }
}
