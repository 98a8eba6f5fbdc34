package t3.eldanex.gui.intellishell;

import java.util.Timer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.jface.text.IRegion;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

import t3.utils.editor.EditorContext;
import t3.utils.editor.assist.DelayedParser;
import t3.utils.gui.theming.Theme;
import t3.utils.shell.parse.ParsedScript;
import t3.utils.shell.parse.StatementInfo;

/**
 * Query Assist's marker in the shell editor: the statement at the caret that Query Assist runs
 * itself (its results open in the documents view, with paging and editing) gets a frame. The
 * statement is looked up after each parse and, while the caret moves without typing, on a timer;
 * while a script runs (paused) nothing is marked.
 */
class ColumnInfo {

    /** How often the caret is checked between parses. */
    private static final long POLL_MILLIS = 300;

    private final DelayedParser parser;
    private final Supplier<IRegion> activeRegion;
    private final Function<StatementInfo, Boolean> assistable;
    private final PaintListener painter = this::paint;

    private EditorContext editor;
    private Timer timer;
    private volatile boolean paused;
    /** Document offset and length of the marked statement; null when none is. */
    private int[] marked;
    private int lastCaret = -1;

    ColumnInfo(DelayedParser parser, Supplier<IRegion> activeRegion, Function<StatementInfo, Boolean> assistable) {
        this.parser = parser;
        this.activeRegion = activeRegion;
        this.assistable = assistable;
    }

    /** Starts marking in the editor, replacing an earlier binding. */
    void bind(EditorContext target) {
        unbind();
        editor = target;
        widget().addPaintListener(painter);
        timer = new Timer("Query Assist caret", true);
        timer.schedule(new TimerPollTask(this), POLL_MILLIS, POLL_MILLIS);
        update();
    }

    void unbind() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (isAlive()) {
            widget().removePaintListener(painter);
            widget().redraw();
        }
        editor = null;
        marked = null;
        lastCaret = -1;
    }

    /** After each parse of the editor's text. */
    void onParsed() {
        update();
    }

    void pause() {
        paused = true;
        if (isAlive()) {
            setMarked(null);
        }
    }

    void resume() {
        paused = false;
        update();
    }

    /** Runs on the timer's thread: the caret is read on the UI thread, and only a moved caret updates the mark. */
    void poll() {
        EditorContext target = editor;
        if (target == null || target.isDisposed()) {
            return;
        }
        target.getDisplay().asyncExec(() -> {
            if (isAlive() && widget().getCaretOffset() != lastCaret) {
                update();
            }
        });
    }

    private boolean isAlive() {
        return editor != null && !editor.isDisposed();
    }

    private StyledText widget() {
        return editor.getViewer().getTextWidget();
    }

    private void update() {
        if (!isAlive()) {
            return;
        }
        lastCaret = widget().getCaretOffset();
        if (paused) {
            setMarked(null);
            return;
        }
        int[] range = null;
        if (parser.getLastParsed() instanceof ParsedScript script) {
            StatementInfo statement = script.statementAt(lastCaret);
            IRegion region = activeRegion.get();
            if (statement != null && inRegion(statement, region) && Boolean.TRUE.equals(assistable.apply(statement))) {
                range = new int[] { statement.getStartOffset(), statement.getEndOffset() - statement.getStartOffset() + 1 };
            }
        }
        setMarked(range);
    }

    private static boolean inRegion(StatementInfo statement, IRegion region) {
        return region == null || (statement.getStartOffset() >= region.getOffset()
                && statement.getEndOffset() < region.getOffset() + region.getLength());
    }

    private void setMarked(int[] range) {
        boolean changed = range == null ? marked != null
                : marked == null || marked[0] != range[0] || marked[1] != range[1];
        marked = range;
        if (changed) {
            widget().redraw();
        }
    }

    private void paint(PaintEvent event) {
        int[] range = marked;
        StyledText text = widget();
        if (range == null || range[0] + range[1] > text.getCharCount() || range[1] <= 0) {
            return;
        }
        Rectangle bounds = text.getTextBounds(range[0], range[0] + range[1] - 1);
        GC gc = event.gc;
        gc.setForeground(Theme.getColor("secondary-background", text.getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW)));
        gc.drawRoundRectangle(bounds.x - 2, bounds.y, bounds.width + 3, bounds.height - 1, 4, 4);
    }
}
