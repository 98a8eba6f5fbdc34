package t3.utils.editor.assist;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

/**
 * Parses an editor's text again once the user pauses typing. Every delay period it reads the
 * text; when the text changed since the last parse and stayed the same over a whole period, it is
 * parsed and the listeners are told. Callers that need the result at once get it from
 * {@link #getParsed()}, which parses first when the text changed. Runs on the UI thread.
 */
public class DelayedParser {

    private final Supplier<String> text;
    private final Function<String, Object> parser;
    private final int delayMillis;
    private final Display display;
    private final List<Runnable> listeners = new ArrayList<>();
    private final Runnable tick = this::tick;

    private String lastSeen;
    private String parsedText;
    private Object parsed;
    private boolean suspended;
    private boolean disposed;

    /**
     * @param text reads the editor's current text
     * @param parser parses a text into the result listeners read
     * @param delayMillis how long the text must stay unchanged before it is parsed
     */
    public DelayedParser(Supplier<String> text, Function<String, Object> parser, int delayMillis) {
        this.text = text;
        this.parser = parser;
        this.delayMillis = delayMillis;
        this.display = Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault();
        schedule();
    }

    /** Told after each parse made because the text changed. */
    public void addListener(Runnable listener) {
        listeners.add(listener);
    }

    private void schedule() {
        if (!disposed && !display.isDisposed()) {
            display.timerExec(delayMillis, tick);
        }
    }

    private void tick() {
        if (disposed || suspended) {
            return;
        }
        try {
            String current = text.get();
            if (Objects.equals(current, lastSeen) && !Objects.equals(current, parsedText)) {
                parse(current);
                listeners.forEach(Runnable::run);
            }
            lastSeen = current;
        } catch (RuntimeException e) {
            Logger.warn(e, "Parsing the editor's text failed");
        }
        schedule();
    }

    private void parse(String current) {
        parsed = parser.apply(current);
        parsedText = current;
    }

    /** The result for the current text, parsing it first when it changed since the last parse. */
    public Object getParsed() {
        String current = text.get();
        if (parsed == null || !Objects.equals(current, parsedText)) {
            parse(current);
        }
        return parsed;
    }

    /** The result of the last parse, which may be of an older text; null before the first. */
    public Object getLastParsed() {
        return parsed;
    }

    /** Stops parsing, for example while the editor is hidden. */
    public void suspend() {
        suspended = true;
        display.timerExec(-1, tick);
    }

    /** Parses again from now on, starting with the next period. */
    public void resume() {
        if (suspended) {
            suspended = false;
            lastSeen = null;
            schedule();
        }
    }

    public void dispose() {
        disposed = true;
        listeners.clear();
        if (!display.isDisposed()) {
            display.timerExec(-1, tick);
        }
    }
}
