package t3.utils.editor.assist;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

import t3.utils.editor.EditorContext;
import t3.utils.editor.diagnostics.ParseIssue;
import t3.utils.editor.diagnostics.ParseResultBase;

/**
 * Shows the problems of the last parse in the editor it is bound to: each one in the active
 * region (the statement being worked on; all text when there is none) is underlined with a red
 * wave, and the count is what the status line shows. It follows every parse of its parser.
 */
public class ErrorTracker {

    private final DelayedParser parser;
    private final Supplier<IRegion> activeRegion;
    private final PaintListener painter = this::paint;
    private EditorContext editor;

    public ErrorTracker(DelayedParser parser, Supplier<IRegion> activeRegion) {
        this.parser = parser;
        this.activeRegion = activeRegion;
        parser.addListener(this::redraw);
    }

    /** Starts showing the problems in the editor, replacing an earlier binding. */
    public void bind(EditorContext target) {
        unbind();
        editor = target;
        widget().addPaintListener(painter);
        redraw();
    }

    public void unbind() {
        if (editor != null && !editor.isDisposed()) {
            widget().removePaintListener(painter);
            widget().redraw();
        }
        editor = null;
    }

    /** How many problems of the last parse lie in the active region. */
    public int getErrorCount() {
        return issues().size();
    }

    private StyledText widget() {
        return editor.getViewer().getTextWidget();
    }

    private void redraw() {
        if (editor != null && !editor.isDisposed()) {
            widget().redraw();
        }
    }

    /** The problems of the last parse in the active region, with their document offsets. */
    private List<int[]> issues() {
        List<int[]> found = new ArrayList<>();
        if (!(parser.getLastParsed() instanceof ParseResultBase result) || editor == null || editor.isDisposed()) {
            return found;
        }
        IDocument document = editor.getDocument();
        IRegion region = activeRegion.get();
        for (ParseIssue issue : result.getErrors()) {
            try {
                int offset = document.getLineOffset(issue.getLine()) + issue.getColumn();
                int length = Math.max(1, issue.getLength());
                boolean inRegion = region == null
                        || (offset >= region.getOffset() && offset <= region.getOffset() + region.getLength());
                if (inRegion && offset <= document.getLength()) {
                    found.add(new int[] { offset, Math.min(length, document.getLength() - offset) });
                }
            } catch (BadLocationException e) {
                // The text changed since the parse; the next parse brings the issue up to date.
            }
        }
        return found;
    }

    private void paint(PaintEvent event) {
        StyledText text = widget();
        GC gc = event.gc;
        gc.setForeground(text.getDisplay().getSystemColor(SWT.COLOR_RED));
        for (int[] issue : issues()) {
            int start = issue[0];
            int end = Math.max(start, start + issue[1] - 1);
            if (end >= text.getCharCount()) {
                continue;
            }
            Rectangle first = text.getTextBounds(start, start);
            Rectangle last = text.getTextBounds(end, end);
            int y = first.y + first.height - 2;
            // A problem running over a line end is marked on its first line only.
            int right = last.y == first.y ? last.x + Math.max(last.width, 4) : first.x + Math.max(first.width, 4);
            drawWave(gc, first.x, right, y);
        }
    }

    private static void drawWave(GC gc, int from, int to, int y) {
        int step = 2;
        List<Point> points = new ArrayList<>();
        boolean up = true;
        for (int x = from; x <= to; x += step) {
            points.add(new Point(x, up ? y : y + step));
            up = !up;
        }
        int[] line = new int[points.size() * 2];
        for (int i = 0; i < points.size(); i++) {
            line[2 * i] = points.get(i).x;
            line[2 * i + 1] = points.get(i).y;
        }
        if (line.length >= 4) {
            gc.drawPolyline(line);
        }
    }
}
