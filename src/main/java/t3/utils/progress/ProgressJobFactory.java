package t3.utils.progress;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.jface.viewers.StyledString;
import org.pmw.tinylog.Logger;

import t3.utils.progress.ui.ProgressViewer;
import t3.utils.tasks.TaskListener;

/**
 * The operations of the operations pane: it builds progress tasks, keeps the list the pane shows,
 * cancels them on request and tells its listeners when a task is added, starts, changes, ends or
 * is taken off the list.
 */
public class ProgressJobFactory {

    private final Consumer<ProgressTask> revealAction;
    private final CopyOnWriteArrayList<ProgressTask> tasks = new CopyOnWriteArrayList<>();
    private final List<TaskListener> taskListeners = new CopyOnWriteArrayList<>();
    private final List<t3.utils.tasks.ProgressListener> progressListeners = new CopyOnWriteArrayList<>();
    private volatile ProgressViewer viewer;

    /**
     * @param revealAction shows the connection-tree item a task works on, when the user asks the
     *            pane to reveal it
     */
    public ProgressJobFactory(Consumer<ProgressTask> revealAction) {
        this.revealAction = revealAction;
    }

    // ---- builders (callers use several names for the same start)

    public Builder newJob() {
        return new Builder(this);
    }

    public Builder newTask() {
        return new Builder(this);
    }

    public Builder createBuilder() {
        return new Builder(this);
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    /** A builder whose title is already set. */
    public Builder createTask(String title) {
        return new Builder(this).title(title);
    }

    /** The service that starts progress tasks: this factory. */
    public ProgressJobFactory getProgressService() {
        return this;
    }

    // ---- the list

    /** Every task of the list, children included. */
    public List<ProgressTask> getTasks() {
        return new ArrayList<>(tasks);
    }

    /** Puts a task on the list unless it is there already. */
    public void register(ProgressTask task) {
        if (task != null && tasks.addIfAbsent(task)) {
            taskListeners.forEach(l -> notify(() -> l.taskAdded(task)));
        }
    }

    /** Takes a finished top-level task and its children off the list. */
    public boolean remove(ProgressTask task) {
        if (task == null || !task.isRemovable()) {
            return false;
        }
        removeTree(task);
        return true;
    }

    /** Takes every finished top-level task off the list. */
    public void clearFinished() {
        for (ProgressTask task : tasks) {
            if (task.isRemovable()) {
                removeTree(task);
            }
        }
        progressListeners.forEach(l -> notify(l::onTasksCleared));
    }

    private void removeTree(ProgressTask task) {
        task.getChildren().forEach(this::removeTree);
        if (tasks.remove(task)) {
            taskListeners.forEach(l -> notify(() -> l.taskRemoved(task)));
        }
    }

    public void cancelTask(ProgressTask task) {
        if (task != null) {
            task.cancel();
        }
    }

    /**
     * The pane's action on the chosen operation: a running operation that can be cancelled is
     * cancelled.
     */
    public void select(Object operation) {
        if (operation instanceof ProgressTask task && task.isAbortable() && !task.isDone()) {
            cancelTask(task);
        }
    }

    /** Shows the connection-tree item a task works on, if it names one. */
    public void reveal(ProgressTask task) {
        if (task != null && task.getSource() != null && revealAction != null) {
            revealAction.accept(task);
        }
    }

    // ---- listeners

    public void addListener(TaskListener listener) {
        taskListeners.add(listener);
    }

    public void addListener(t3.utils.tasks.ProgressListener listener) {
        progressListeners.add(listener);
    }

    /** The viewer that shows this list; it is refreshed on every change. */
    public void attachViewer(ProgressViewer viewer) {
        this.viewer = viewer;
    }

    void fireStarted(ProgressTask task) {
        progressListeners.forEach(l -> notify(() -> l.onTaskStarted(task)));
        fireChanged(task);
    }

    void fireChanged(ProgressTask task) {
        taskListeners.forEach(l -> notify(() -> l.taskChanged(task)));
        progressListeners.forEach(l -> notify(() -> l.onTaskChanged(task)));
        ProgressViewer v = viewer;
        if (v != null) {
            v.refreshLater();
        }
    }

    void fireFinished(ProgressTask task) {
        progressListeners.forEach(l -> notify(() -> l.onTaskFinished(task)));
        fireChanged(task);
    }

    private static void notify(Runnable call) {
        try {
            call.run();
        } catch (RuntimeException e) {
            Logger.error(e, "Operations listener failed");
        }
    }

    /**
     * Describes one task; build() puts it on the list. Callers name the same settings several
     * ways (title/withTitle/name, parent/withParent/withTask, ...), all of which are kept.
     */
    public static final class Builder {
        private final ProgressJobFactory factory;
        private ProgressTask parent;
        private StyledString title;
        private final List<StyledString> headers = new ArrayList<>();
        private String message = "";
        private final Set<ProgressOption> options = EnumSet.noneOf(ProgressOption.class);
        private boolean cancellable;
        private final List<Function<String, ?>> onFinish = new ArrayList<>();
        private final List<Consumer<Throwable>> onError = new ArrayList<>();

        Builder(ProgressJobFactory factory) {
            this.factory = factory;
        }

        public Builder parent(ProgressTask parent) {
            this.parent = parent;
            return this;
        }

        public Builder withParent(ProgressTask parent) {
            return parent(parent);
        }

        public Builder withTask(ProgressTask parent) {
            return parent(parent);
        }

        public Builder title(String title) {
            return title(new StyledString(title == null ? "" : title));
        }

        public Builder title(StyledString title) {
            this.title = title;
            return this;
        }

        public Builder withTitle(String title) {
            return title(title);
        }

        public Builder name(String name) {
            return title(name);
        }

        /** A styled title, such as "source → target". */
        public Builder withLabel(StyledString label) {
            return title(label);
        }

        public Builder caption(StyledString label) {
            return title(label);
        }

        public Builder withSubtitle(StyledString label) {
            return title(label);
        }

        /** A styled line under the title. */
        public Builder styledDescription(StyledString line) {
            headers.add(line);
            return this;
        }

        public Builder withHeaders(StyledString... lines) {
            headers.addAll(Arrays.asList(lines));
            return this;
        }

        public Builder withDescriptions(StyledString... lines) {
            return withHeaders(lines);
        }

        public Builder withLabels(StyledString... lines) {
            return withHeaders(lines);
        }

        public Builder details(String... lines) {
            for (String line : lines) {
                headers.add(new StyledString(line));
            }
            return this;
        }

        /** The first status line. */
        public Builder description(String message) {
            this.message = message == null ? "" : message;
            return this;
        }

        public Builder withDescription(String message) {
            return description(message);
        }

        public Builder withMessage(String message) {
            return description(message);
        }

        public Builder options(ProgressOption... options) {
            this.options.addAll(Arrays.asList(options));
            return this;
        }

        public Builder withOptions(ProgressOption... options) {
            return options(options);
        }

        public Builder withFlags(ProgressOption... options) {
            return options(options);
        }

        public Builder withOption(ProgressOption option) {
            return options(option);
        }

        public Builder cancellable(boolean cancellable) {
            this.cancellable = cancellable;
            return this;
        }

        public Builder withCancelable(boolean cancellable) {
            return cancellable(cancellable);
        }

        /** Called with the final message when the task ends well. */
        public Builder onSuccess(Function<String, ?> callback) {
            onFinish.add(callback);
            return this;
        }

        public Builder onResult(Function<String, ?> callback) {
            return onSuccess(callback);
        }

        public Builder onFinish(Function<String, ?> callback) {
            return onSuccess(callback);
        }

        public Builder onFinished(Function<String, ?> callback) {
            return onSuccess(callback);
        }

        /** Called with the cause when the task fails or is cancelled. */
        public Builder onError(Consumer<Throwable> callback) {
            onError.add(callback);
            return this;
        }

        /** Makes the task and puts it on the list. */
        public ProgressTask build() {
            ProgressTask task = new ProgressTask(factory, parent, title, headers, message, options, cancellable,
                    onFinish, onError);
            factory.register(task);
            return task;
        }

        public ProgressTask start() {
            ProgressTask task = build();
            task.begin();
            return task;
        }
    }
}
