package t3.utils.progress;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.program.Program;
import org.pmw.tinylog.Logger;

import app.utils.docsview.MessageLevel;
import app.utils.docsview.TaskContext;
import app.utils.docsview.TaskHandle;
import app.utils.docsview.TaskMonitor;
import t3.utils.tasks.TaskState;
import t3.utils.transfer.CancelledException;

/**
 * One operation of the operations pane (an import, an export, a copy, a script run): its title and
 * description, its progress, its status log and its outcome. Background work reports into it
 * through {@link TaskContext}; the handles of that work are attached so that cancelling the task
 * stops it. A task is made by {@link ProgressJobFactory}'s builder and may have child tasks, whose
 * progress a parent can show as its own.
 */
public class ProgressTask extends app.utils.connman.ProgressTask implements TaskContext {

    /** One line of the status log. */
    public static final class LogEntry {
        private final Instant time;
        private final MessageLevel level;
        private final String text;

        LogEntry(Instant time, MessageLevel level, String text) {
            this.time = time;
            this.level = level;
            this.text = text;
        }

        public Instant getTime() {
            return time;
        }

        public MessageLevel getLevel() {
            return level;
        }

        public String getText() {
            return text;
        }
    }

    private final ProgressJobFactory factory;
    private final ProgressTask parent;
    private final List<ProgressTask> children = new CopyOnWriteArrayList<>();
    private final Set<ProgressOption> options = EnumSet.noneOf(ProgressOption.class);

    private final StyledString title;
    private final List<StyledString> headers;
    private final boolean cancellable;

    private final List<Function<String, ?>> onFinish = new CopyOnWriteArrayList<>();
    private final List<Consumer<Throwable>> onError = new CopyOnWriteArrayList<>();

    private final List<TaskHandle> handles = new CopyOnWriteArrayList<>();
    private final List<LogEntry> log = new CopyOnWriteArrayList<>();
    private final List<Path> outputs = new CopyOnWriteArrayList<>();

    private volatile TaskState state = TaskState.WAITING;
    private volatile Instant startTime;
    private volatile Instant endTime;
    private volatile long done;
    private volatile long total;
    private volatile boolean failed;
    private volatile Throwable error;
    private volatile Path logFile;
    private volatile Object source;

    ProgressTask(ProgressJobFactory factory, ProgressTask parent, StyledString title, List<StyledString> headers,
            String message, Set<ProgressOption> options, boolean cancellable,
            List<Function<String, ?>> onFinish, List<Consumer<Throwable>> onError) {
        this.factory = factory;
        this.parent = parent;
        this.title = title == null ? new StyledString() : title;
        this.headers = Collections.unmodifiableList(new ArrayList<>(headers));
        this.options.addAll(options);
        this.cancellable = cancellable;
        this.onFinish.addAll(onFinish);
        this.onError.addAll(onError);
        super.setMessage(message);
        if (parent != null) {
            parent.children.add(this);
        }
    }

    // ---- what the operations pane shows

    public ProgressTask getParent() {
        return parent;
    }

    public List<ProgressTask> getChildren() {
        return Collections.unmodifiableList(children);
    }

    public StyledString getTitle() {
        return title;
    }

    /** Lines under the title, such as "Source DB: ..." and "Target DB: ...". */
    public List<StyledString> getHeaders() {
        return headers;
    }

    public boolean hasOption(ProgressOption option) {
        return options.contains(option);
    }

    public TaskState getState() {
        return state;
    }

    public boolean isDone() {
        return state == TaskState.DONE;
    }

    public boolean isFailed() {
        return failed;
    }

    public Throwable getError() {
        return error;
    }

    /** When the task began to run; null while it waits. */
    public Instant getStartTime() {
        return startTime;
    }

    /** Running time so far, or until the task ended; zero while it waits. */
    public Duration getElapsed() {
        Instant start = startTime;
        if (start == null) {
            return Duration.ZERO;
        }
        Instant end = endTime;
        return Duration.between(start, end == null ? Instant.now() : end);
    }

    /** A top-level operation the user started, as opposed to one step of another operation. */
    public boolean isUserTask() {
        return parent == null;
    }

    /** Whether the user may cancel it. */
    public boolean isAbortable() {
        return cancellable;
    }

    /** Only finished top-level operations can be taken off the list. */
    public boolean isRemovable() {
        return parent == null && isDone();
    }

    /** The connection-tree item the operation works on, which the pane can reveal; may be null. */
    public Object getSource() {
        return source;
    }

    public void setSource(Object source) {
        this.source = source;
    }

    public List<LogEntry> getLog() {
        return Collections.unmodifiableList(log);
    }

    /** Files the operation wrote (exports, script outputs, data and log files). */
    public List<Path> getOutputs() {
        return Collections.unmodifiableList(outputs);
    }

    public Path getLogFile() {
        return logFile;
    }

    /**
     * Records the exit code of the tool process behind the operation (mongodump, mongorestore);
     * a code the process really ended with goes to the status log, as a warning when not 0; -1
     * (the process still runs) records nothing.
     */
    public void setExitCode(int exitCode) {
        if (exitCode >= 0) {
            log.add(new LogEntry(Instant.now(), exitCode == 0 ? MessageLevel.NORMAL : MessageLevel.WARNING,
                    "Exit code " + exitCode));
        }
    }

    /**
     * Opens the folder of the operation's first output in the file manager; null when the
     * operation wrote no file, so the pane leaves its reveal button off.
     */
    public Runnable getAction() {
        if (outputs.isEmpty()) {
            return null;
        }
        Path path = outputs.get(0);
        return () -> {
            Path target = Files.isDirectory(path) || path.getParent() == null ? path : path.getParent();
            Program.launch(target.toAbsolutePath().toString());
        };
    }

    /** Progress as shown: counts, a percentage, or finished children, following the options. */
    public String getProgressText() {
        if (hasOption(ProgressOption.INDETERMINATE_PROGRESS)) {
            return "";
        }
        long d = done;
        long t = total;
        if (hasOption(ProgressOption.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN)) {
            d = children.stream().filter(ProgressTask::isDone).count();
            t = children.size();
        }
        if (t <= 0) {
            return d > 0 ? String.valueOf(d) : "";
        }
        long percent = Math.min(100, d * 100 / t);
        if (hasOption(ProgressOption.SHOW_PROGRESS_PERCENTAGE_ONLY)) {
            return percent + "%";
        }
        return d + "/" + t + " (" + percent + "%)";
    }

    /** The status line: the last message, and the progress when the options put it there. */
    public String getDescription() {
        String message = getMessage();
        if (isDone() && !failed && !hasOption(ProgressOption.NO_DONE_MESSAGE_IN_DESCRIPTION)) {
            message = isCancelled() ? "Cancelled" : "Done";
        }
        if (!isDone() && hasOption(ProgressOption.ADD_PROGRESS_AT_END)
                && !hasOption(ProgressOption.PROGRESS_IN_TITLE)
                && !hasOption(ProgressOption.NO_PROGRESS_MESSAGE_IN_DESCRIPTION)) {
            String progress = getProgressText();
            if (!progress.isEmpty()) {
                message = message.isEmpty() ? progress : message + " " + progress;
            }
        }
        return message;
    }

    /** Title, then the progress when the options put it into the title. */
    public StyledString getStyledLabel() {
        StyledString label = new StyledString();
        label.append(title);
        if (hasOption(ProgressOption.PROGRESS_IN_TITLE)) {
            String progress = getProgressText();
            if (!progress.isEmpty()) {
                label.append(" " + progress, StyledString.COUNTER_STYLER);
            }
        }
        return label;
    }

    @Override
    public String toString() {
        return title.getString();
    }

    // ---- callbacks

    /** Called with the final message once the task ends well. */
    public void addOnFinish(Function<String, ?> callback) {
        onFinish.add(callback);
    }

    /** Called with the cause once the task fails or is cancelled. */
    public void addOnError(Consumer<Throwable> callback) {
        onError.add(callback);
    }

    // ---- progress reports

    /** The task starts running now. */
    public void begin() {
        boolean started = false;
        synchronized (this) {
            if (state == TaskState.WAITING) {
                state = TaskState.RUNNING;
                startTime = Instant.now();
                started = true;
            }
        }
        if (started) {
            if (parent != null) {
                parent.begin();
            }
            factory.fireStarted(this);
        }
    }

    @Override
    public void setMessage(String message) {
        super.setMessage(message);
        changed();
    }

    public void updateMessage(String message) {
        setMessage(message);
    }

    /** Shows the message as the status and adds it to the log unless the level is NOLOG. */
    public void log(String message, MessageLevel level) {
        if (level != MessageLevel.NOLOG) {
            log.add(new LogEntry(Instant.now(), level, message));
        }
        setMessage(message);
    }

    public void report(String message, MessageLevel level) {
        log(message, level);
    }

    public void setProgress(long done, long total) {
        this.done = done;
        this.total = total;
        changed();
    }

    public void setProgress(int done, int total) {
        setProgress((long) done, (long) total);
    }

    public void update(int done, int total) {
        setProgress(done, total);
    }

    /** The amount of work is not known, so no figures are shown. */
    public void markIndeterminate() {
        options.add(ProgressOption.INDETERMINATE_PROGRESS);
        changed();
    }

    public void setPath(Path path) {
        addOutput(path);
    }

    public void attachPath(Path path) {
        addOutput(path);
    }

    public void setDataFile(Path path) {
        addOutput(path);
    }

    public void setLogFile(Path path) {
        this.logFile = path;
        addOutput(path);
    }

    public void addOutput(Path path) {
        if (path != null && !outputs.contains(path)) {
            outputs.add(path);
            changed();
        }
    }

    // ---- the running work

    /** The running work behind the handle belongs to this task: cancelling the task stops it. */
    @Override
    public void attach(TaskHandle handle) {
        if (handle != null && !handles.contains(handle)) {
            handles.add(handle);
        }
        begin();
    }

    public void attachHandle(TaskHandle handle) {
        attach(handle);
    }

    public void setHandle(TaskHandle handle) {
        attach(handle);
    }

    /** Work reports only while the task runs and the handle is one of its own. */
    @Override
    public boolean isActive(TaskHandle handle) {
        return !isDone() && handles.contains(handle);
    }

    // ---- TaskContext: what background work reports

    @Override
    public void log(String message) {
        log(message, MessageLevel.NORMAL);
    }

    @Override
    public void report(String title, String message) {
        log(message, MessageLevel.NORMAL);
    }

    @Override
    public void reportDetail(String title, String detail) {
        log(title + ": " + detail, MessageLevel.NORMAL);
    }

    @Override
    public void reportError(String title, Throwable error) {
        log(title + ": " + messageOf(error), MessageLevel.WARNING);
    }

    @Override
    public void succeed(String title, String message) {
        log(message, MessageLevel.NORMAL);
        finishWith(message);
    }

    @Override
    public void showMessage(String title, String message) {
        succeed(title, message);
    }

    @Override
    public void showError(String title, Throwable error) {
        fail(title, error);
    }

    // ---- outcome

    /** Ends the task well. Only the first outcome counts. */
    public void complete() {
        finishWith(getMessage());
    }

    public void finish() {
        complete();
    }

    public void done() {
        complete();
    }

    /** True ends the task well; false ends it as failed. */
    public void setSuccessful(boolean successful) {
        if (successful) {
            complete();
        } else {
            fail("Failed", (Throwable) null);
        }
    }

    public void fail(String message, Exception e) {
        fail(message, (Throwable) e);
    }

    /** Ends the task as failed; the error callbacks get the cause. Only the first outcome counts. */
    @Override
    public void fail(String message, Throwable e) {
        if (!end()) {
            return;
        }
        failed = true;
        error = e;
        String text = e == null ? message : message + " " + messageOf(e);
        log.add(new LogEntry(Instant.now(), MessageLevel.WARNING, text));
        super.setMessage(text);
        Logger.debug(e, "Operation failed: {}", text);
        Throwable cause = e == null ? new Exception(message) : e;
        onError.forEach(c -> runCallback(() -> c.accept(cause)));
        ended();
    }

    /** Fails the task; when asked, the error also goes to the log with its message. */
    public void error(String message, Exception e, boolean logError) {
        if (logError && e != null) {
            log.add(new LogEntry(Instant.now(), MessageLevel.WARNING, message + messageOf(e)));
        }
        fail(message, e);
    }

    /**
     * Stops the task, its children and the work attached to it. The error callbacks get a
     * CancelledException with the message "Cancelled".
     */
    @Override
    public void cancel() {
        if (!cancellableNow()) {
            return;
        }
        super.cancel();
        handles.forEach(TaskMonitor::cancel);
        children.forEach(ProgressTask::cancel);
        if (!end()) {
            return;
        }
        error = new CancelledException("Cancelled");
        super.setMessage("Cancelled");
        log.add(new LogEntry(Instant.now(), MessageLevel.WARNING, "Cancelled"));
        onError.forEach(c -> runCallback(() -> c.accept(error)));
        ended();
    }

    private boolean cancellableNow() {
        return !isDone();
    }

    private void finishWith(String message) {
        if (!end()) {
            return;
        }
        // Work that ended well is all done, though its last count may have been sent before.
        done = total;
        super.setMessage(message);
        onFinish.forEach(f -> runCallback(() -> f.apply(message)));
        ended();
    }

    /** Moves the task to DONE once; false when it had already ended. */
    private synchronized boolean end() {
        if (state == TaskState.DONE) {
            return false;
        }
        if (startTime == null) {
            startTime = Instant.now();
        }
        endTime = Instant.now();
        state = TaskState.DONE;
        return true;
    }

    private void ended() {
        factory.fireFinished(this);
        if (parent != null) {
            parent.childEnded();
        }
    }

    /**
     * A parent that counts its children as its progress ends when the last one ends: failed if
     * any child failed, else well.
     */
    private void childEnded() {
        changed();
        if (!hasOption(ProgressOption.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN) || isDone()) {
            return;
        }
        if (children.stream().allMatch(ProgressTask::isDone)) {
            ProgressTask failedChild = children.stream().filter(c -> c.failed).findFirst().orElse(null);
            if (failedChild != null) {
                fail(failedChild.getMessage(), failedChild.error);
            } else {
                complete();
            }
        }
    }

    private void changed() {
        if (state == TaskState.WAITING) {
            begin();
        }
        factory.fireChanged(this);
    }

    private static void runCallback(Runnable callback) {
        try {
            callback.run();
        } catch (RuntimeException e) {
            Logger.error(e, "Operation callback failed");
        }
    }

    private static String messageOf(Throwable e) {
        if (e == null) {
            return "";
        }
        return e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage();
    }
}
