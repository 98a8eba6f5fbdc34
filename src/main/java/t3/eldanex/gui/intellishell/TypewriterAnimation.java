/*
 * Runnable that reschedules itself with Display.timerExec every intervalMs, writing the next line
 * into fragment 0 and clearing undo history each frame. On first run it snapshots the document and
 * fragment 0's text. It stops without restoring if the editor is disposed, the document has been
 * replaced, or fragment 0 is no longer "welcome".
 */
package t3.eldanex.gui.intellishell;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IUndoManager;

/**
 * Shows the given lines one after another in the editor's "welcome" fragment
 * and restores the fragment's original text when all lines were shown.
 */
class TypewriterAnimation implements Runnable {

    private final ShellEditor editor;
    private final Iterator lines;
    private final int intervalMs;
    /**
     * Stays null until the first run captures it, which doubles as the already-captured marker.
     */
    private IDocument document;
    private String originalText;

    public TypewriterAnimation(final ShellEditor editor, final List lines,
                               final int intervalMs) {
        this.editor = editor;
        this.document = null;
        this.lines = lines.iterator();
        this.intervalMs = intervalMs;
    }

    @Override
    public void run() {
        if (editor.isDisposed())
            return;

        final IDocument doc = editor.getDocument();
        if (document == null)
            captureOriginal();

        // A replaced document means the editor moved on, so the animation ends without touching
        // it.
        if (document != doc)
            return;

        if (!"welcome".equals(editor.getFragmentType(0)))
            return;

        final IUndoManager history = editor.getTextViewer().getUndoManager();

        // After the last line the original text is put back and no further frame is scheduled.
        if (!lines.hasNext()) {
            editor.setFragmentText(0, originalText);

            if (history != null) {
                history.reset();
            }
            return;
        }

        final String line = (String) lines.next();

        editor.setFragmentText(0, line);

        // Prevent undo of typewriter animation
        if (history != null) {
            history.reset();
        }

        // Schedule the next animation frame using timerExec
        final int delay = intervalMs;
        // timerExec must be called from the display's UI thread, so the first run must start there
        // too.
        editor.getDisplay().timerExec(delay, this);
    }

    private void captureOriginal() {
        document = editor.getDocument();
        // If reading the fragment fails, the empty default is what gets restored at the end. For
        // example, a fragment spanning 10 to 25 reads 15 characters from offset 10.
        originalText = "";

        final int fragmentStart = editor.getFragmentStart(0);
        final int fragmentEnd = editor.getFragmentEnd(0);

        try {
            originalText = document.get(fragmentStart,
                    fragmentEnd - fragmentStart);
        } catch (final BadLocationException e) {
        }
    }
}
