/*
 * Orders index rows by whichever column the tree currently marks as its sort column, and reverses
 * the result when the sort direction is SWT.DOWN. Property child rows compare equal to any row, so
 * their order is never changed.
 */
package t3.eldanex.gui.index;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

import t3.eldanex.gui.index.tree.IndexNode;
import t3.eldanex.gui.index.tree.IndexPropertyNode;
import t3.utils.compare.Comparisons;
import t3.utils.time.TimeFormatter;

class IndexTreeComparator extends ViewerComparator {

    final TreeColumn nameColumn;
    final TreeColumn typeColumn;
    final TreeColumn statusColumn;
    final TreeColumn docCountColumn;
    final TreeColumn statsColumn;
    final IndexManagerTab controller;

    IndexTreeComparator(IndexManagerTab controller,
                        TreeColumn nameColumn,
                        TreeColumn typeColumn,
                        TreeColumn statusColumn,
                        TreeColumn docCountColumn,
                        TreeColumn statsColumn) {
        this.controller = controller;
        this.nameColumn = nameColumn;
        this.typeColumn = typeColumn;
        this.statusColumn = statusColumn;
        this.docCountColumn = docCountColumn;
        this.statsColumn = statsColumn;
    }

    @Override
    public int compare(Viewer viewer, Object e1, Object e2) {
        // The sort column is read on every compare, so ordering follows the most recent header
        // setting on the tree.
        Tree tree = controller.treeViewer.getTree();
        TreeColumn column = tree.getSortColumn();

        if (e1 instanceof IndexPropertyNode || e2 instanceof IndexPropertyNode) {
            // keep natural order
            return 0;
        }

        // Any element that is not a property node is cast to IndexNode, so other element types
        // would throw ClassCastException.
        IndexNode p1 = (IndexNode) e1;
        IndexNode p2 = (IndexNode) e2;
        // If no column matches, for example when no sort column is set, rc stays 0 and the order
        // is unchanged.
        int rc = 0;

        if (column == nameColumn) {
            rc = p1.getName().compareTo(p2.getName());

        } else if (column == typeColumn) {
            rc = p1.getType().compareTo(p2.getType());

        } else if (column == statusColumn) {
            // The status column is ordered by the index's fields text.
            rc = p1.getFieldsText().compareTo(p2.getFieldsText());

        } else if (column == docCountColumn) {
            Number v1 = p1.getSize();
            Number v2 = p2.getSize();
            // Sizes are compared as doubles, so different Number subclasses, such as Integer and
            // Long, compare by value.
            rc = Double.compare(v1.doubleValue(), v2.doubleValue());

        } else if (column == statsColumn) {
            // Stats text in the form "<count> since <time>" compares the counts numerically first;
            // for example "5 since A" sorts before "12 since B" in ascending order, and equal
            // counts fall back to comparing the parsed times after " since ".
            String num = " since ";
            String d1 = p1.getDescription();
            String d2 = p2.getDescription();

            try {
                if (StringUtils.contains(d1, num) && StringUtils.contains(d2, num)) {

                    String[] d1_ = d1.split(num);
                    String[] d2_ = d2.split(num);

                    rc = Long.valueOf(Long.parseLong(d1_[0]))
                        .compareTo(Long.valueOf(Long.parseLong(d2_[0])));

                    if (rc == 0) {
                        rc = Comparisons.compare(TimeFormatter.parse(d1_[1]), TimeFormatter.parse(d2_[1]));
                    }

                } else {
                    // If either text lacks " since ", the whole strings are compared lexically.
                    rc = d1.compareTo(d2);
                }

            } catch (NumberFormatException nfe) {
                // A non-numeric count falls back to a plain string comparison of the full
                // descriptions.
                rc = d1.compareTo(d2);
            }
        }

        // Only SWT.DOWN flips the sign; any other direction keeps ascending order.
        if (tree.getSortDirection() == SWT.DOWN) {
            rc = -1 * rc;
        }

        return rc;
    }
}
