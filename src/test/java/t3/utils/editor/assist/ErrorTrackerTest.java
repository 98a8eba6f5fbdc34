package t3.utils.editor.assist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import t3.utils.editor.EditorContext;
import t3.utils.editor.EditorLanguage;
import t3.utils.editor.diagnostics.ParseIssue;
import t3.utils.editor.diagnostics.ParseResultBase;

/**
 * The error count of a script editor: the text is parsed again once the user pauses, and the
 * problems in the active region are counted and marked.
 */
class ErrorTrackerTest {

    private Shell shell;
    private EditorContext editor;
    private final AtomicInteger parses = new AtomicInteger();
    private IRegion region;

    @BeforeEach
    void open() {
        shell = new Shell(Display.getDefault());
        shell.setSize(400, 300);
        editor = new EditorContext(shell, SWT.BORDER, EditorLanguage.NO_LANGUAGE, EditorContext.UNDO);
        editor.setSize(400, 300);
        shell.open();
    }

    @AfterEach
    void close() {
        shell.dispose();
    }

    /** Each "x" of the text is a problem one character long. */
    private ParseResultBase parse(String text) {
        parses.incrementAndGet();
        List<ParseIssue> issues = new ArrayList<>();
        String[] lines = text.split("\n", -1);
        for (int line = 0; line < lines.length; line++) {
            for (int column = lines[line].indexOf('x'); column >= 0; column = lines[line].indexOf('x', column + 1)) {
                issues.add(new ParseIssue(line, column, 1, "unexpected x"));
            }
        }
        return new ParseResultBase(issues);
    }

    private static void spinUntil(BooleanSupplier done) {
        Display display = Display.getDefault();
        long deadline = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            if (!display.readAndDispatch()) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
        assertTrue(done.getAsBoolean(), "timed out");
    }

    @Test
    void problemsAreCountedInTheActiveRegionOnceTheTextSettles() {
        DelayedParser parser = new DelayedParser(editor::getText, this::parse, 30);
        ErrorTracker tracker = new ErrorTracker(parser, () -> region);
        AtomicInteger told = new AtomicInteger();
        parser.addListener(told::incrementAndGet);
        tracker.bind(editor);

        editor.setText("ok\nx here\nthen x");
        spinUntil(() -> told.get() == 1);
        assertEquals(1, parses.get(), "one parse for one pause");
        assertEquals(2, tracker.getErrorCount());

        region = new Region(editor.getLineStart(1), 6);
        assertEquals(1, tracker.getErrorCount());
        editor.getViewer().getTextWidget().redraw();
        editor.getViewer().getTextWidget().update();

        tracker.unbind();
        assertEquals(0, tracker.getErrorCount());
        parser.dispose();
    }

    @Test
    void theResultIsParsedAtOnceWhenAskedForAndNotWhileSuspended() {
        DelayedParser parser = new DelayedParser(editor::getText, this::parse, 30);
        editor.setText("x");
        Object first = parser.getParsed();
        assertEquals(1, ((ParseResultBase) first).getErrors().size());
        assertSame(first, parser.getParsed(), "the same text is not parsed twice");
        assertSame(first, parser.getLastParsed());

        parser.suspend();
        editor.setText("x x x");
        long until = System.currentTimeMillis() + 200;
        spinUntil(() -> System.currentTimeMillis() > until);
        assertEquals(1, parses.get());

        AtomicInteger told = new AtomicInteger();
        parser.addListener(told::incrementAndGet);
        parser.resume();
        spinUntil(() -> told.get() == 1);
        assertEquals(3, ((ParseResultBase) parser.getLastParsed()).getErrors().size());
        parser.dispose();
    }
}
