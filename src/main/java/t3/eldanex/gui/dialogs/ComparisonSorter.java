package t3.eldanex.gui.dialogs;

import java.time.Instant;
import java.util.Comparator;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

import t3.utils.progress.ProgressTask;

/**
 * Orders the operations pane: the most recently started operation on top, so a new export or
 * import shows where the user looks first.
 */
class ComparisonSorter extends ViewerComparator {

    private static final Comparator<ProgressTask> NEWEST_FIRST = Comparator
            .comparing(ProgressTask::getStartTime, Comparator.nullsFirst(Comparator.<Instant>naturalOrder()))
            .reversed();

    /** The pane whose operations are ordered. */
    final OperationsPane pane;

    ComparisonSorter(OperationsPane pane) {
        this.pane = pane;
    }

    @Override
    public int compare(Viewer viewer, Object e1, Object e2) {
        if (e1 instanceof ProgressTask t1 && e2 instanceof ProgressTask t2) {
            return NEWEST_FIRST.compare(t1, t2);
        }
        return super.compare(viewer, e1, e2);
    }
}
