package t3.utils.progress.ui;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.progress.ProgressJobFactory;
import t3.utils.progress.ProgressTask;
import t3.utils.progress.queue.JobQueue;

/**
 * The operations list: each top-level operation with its steps below it, showing title, progress
 * and status line, and an icon once it ended. It follows its factory's list; changes from
 * background threads are gathered into one refresh on the UI thread.
 */
public class ProgressViewer extends Composite implements JobQueue {

    private final ProgressJobFactory model;
    private final TreeViewer viewer;
    private final List<Runnable> refreshListeners = new CopyOnWriteArrayList<>();
    private final AtomicBoolean refreshPending = new AtomicBoolean();

    public ProgressViewer(Composite parent, ProgressJobFactory model) {
        super(parent, SWT.NONE);
        this.model = model;
        GridLayoutFactory.fillDefaults().applyTo(this);
        viewer = new TreeViewer(this, SWT.SINGLE | SWT.FULL_SELECTION | SWT.V_SCROLL);
        viewer.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        viewer.setContentProvider(new OperationsContent());
        viewer.setLabelProvider(new DelegatingStyledCellLabelProvider(new OperationsLabels()));
        viewer.setAutoExpandLevel(2);
        viewer.addDoubleClickListener(e -> {
            ProgressTask task = getSelectedOperation();
            if (task != null) {
                model.reveal(task);
            }
        });
        viewer.setInput(model);
    }

    /** Lists the factory's top-level tasks, and each task's children that are still listed. */
    private final class OperationsContent implements ITreeContentProvider {
        @Override
        public Object[] getElements(Object input) {
            return model.getTasks().stream().filter(t -> t.getParent() == null).toArray();
        }

        @Override
        public Object[] getChildren(Object parent) {
            List<ProgressTask> listed = model.getTasks();
            return ((ProgressTask) parent).getChildren().stream().filter(listed::contains).toArray();
        }

        @Override
        public Object getParent(Object element) {
            return ((ProgressTask) element).getParent();
        }

        @Override
        public boolean hasChildren(Object element) {
            return !((ProgressTask) element).getChildren().isEmpty();
        }
    }

    /** "Title progress  header, header  status", with an icon for the outcome. */
    private static final class OperationsLabels extends org.eclipse.jface.viewers.LabelProvider
            implements DelegatingStyledCellLabelProvider.IStyledLabelProvider {
        @Override
        public StyledString getStyledText(Object element) {
            ProgressTask task = (ProgressTask) element;
            StyledString text = task.getStyledLabel();
            for (StyledString header : task.getHeaders()) {
                text.append("   ").append(header.getString(), StyledString.QUALIFIER_STYLER);
            }
            String status = task.getDescription();
            if (!status.isEmpty()) {
                text.append("   " + status, StyledString.DECORATIONS_STYLER);
            }
            return text;
        }

        @Override
        public Image getImage(Object element) {
            ProgressTask task = (ProgressTask) element;
            if (!task.isDone()) {
                return null;
            }
            if (task.isCancelled()) {
                return IconRegistry2.getIcon(IconKey.Cancel);
            }
            return IconRegistry2.getIcon(task.isFailed() ? IconKey.Error : IconKey.Success);
        }
    }

    /** Asks for a refresh from any thread; requests made before it runs are served by one refresh. */
    public void refreshLater() {
        if (isDisposed() || !refreshPending.compareAndSet(false, true)) {
            return;
        }
        getDisplay().asyncExec(() -> {
            refreshPending.set(false);
            refreshView();
        });
    }

    /** Redraws the list now; on the UI thread. */
    public void refreshView() {
        if (isDisposed() || viewer.getTree().isDisposed()) {
            return;
        }
        viewer.refresh();
        refreshListeners.forEach(Runnable::run);
    }

    /** Runs after every refresh of the list. */
    public void addRefreshListener(Runnable listener) {
        refreshListeners.add(listener);
    }

    /** Told when the user selects an operation (or a step) in the list. */
    public void addOperationListener(SelectionListener listener) {
        viewer.getTree().addSelectionListener(listener);
    }

    /** Runs, on the thread that ended it, each time an operation or a step of the list ends. */
    public void addFinishListener(Runnable listener) {
        model.addListener(new t3.utils.tasks.ProgressListener() {
            @Override
            public void onTaskStarted(ProgressTask task) {
                // only the end of an operation is of interest
            }

            @Override
            public void onTaskChanged(ProgressTask task) {
                // only the end of an operation is of interest
            }

            @Override
            public void onTaskFinished(ProgressTask task) {
                listener.run();
            }

            @Override
            public void onTasksCleared() {
                // only the end of an operation is of interest
            }
        });
    }

    public void addSelectionChangedListener(ISelectionChangedListener listener) {
        viewer.addSelectionChangedListener(listener);
    }

    public void setComparator(ViewerComparator comparator) {
        viewer.setComparator(comparator);
    }

    /** The selected operation or step; null when nothing is selected. */
    public ProgressTask getSelectedOperation() {
        Object first = ((IStructuredSelection) viewer.getSelection()).getFirstElement();
        return first instanceof ProgressTask task ? task : null;
    }

    /** The top-level operation the selection belongs to; null when nothing is selected. */
    public ProgressTask getAltSelection() {
        ProgressTask task = getSelectedOperation();
        while (task != null && task.getParent() != null) {
            task = task.getParent();
        }
        return task;
    }

    public boolean contains(ProgressTask task) {
        return model.getTasks().contains(task);
    }

    @Override
    public boolean containsTask(ProgressTask task) {
        return contains(task);
    }

    @Override
    public boolean isEmpty() {
        return model.getTasks().isEmpty();
    }

    @Override
    public void enqueue(ProgressTask task) {
        model.register(task);
        refreshLater();
    }

    /** Takes a finished operation off the list. */
    @Override
    public void remove(ProgressTask task) {
        if (model.remove(task)) {
            refreshLater();
        }
    }

    /** Takes every finished operation off the list. */
    @Override
    public void clear() {
        model.clearFinished();
        refreshView();
    }

    public void showStatusLog(ProgressTask task) {
        new StatusLogDialog(getShell(), task).open();
    }
}
