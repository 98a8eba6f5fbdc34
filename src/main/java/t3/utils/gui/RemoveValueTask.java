package t3.utils.gui;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

import t3.utils.editor.EditorContext;

/**
 * Puts new text into an editor by replacing only the part that differs, so the caret, the
 * scroll position and the undo history keep making sense after a reformat or a refresh.
 */
public class RemoveValueTask {

    /** Replaces the editor's text with the formatted one; false when there was nothing to apply. */
    public boolean applyFormattedText(EditorContext editor, String formatted) throws BadLocationException {
        if (formatted == null) {
            return false;
        }
        editor.setRedraw(false);
        try {
            updateDocument(editor.getDocument(), formatted);
        } finally {
            editor.setRedraw(true);
        }
        return true;
    }

    /** Replaces the middle of the document that differs from the new text. */
    public void updateDocument(IDocument document, String text) throws BadLocationException {
        String old = document.get();
        int start = 0;
        int max = Math.min(old.length(), text.length());
        while (start < max && old.charAt(start) == text.charAt(start)) {
            start++;
        }
        int oldEnd = old.length();
        int newEnd = text.length();
        while (oldEnd > start && newEnd > start && old.charAt(oldEnd - 1) == text.charAt(newEnd - 1)) {
            oldEnd--;
            newEnd--;
        }
        if (start < oldEnd || start < newEnd) {
            document.replace(start, oldEnd - start, text.substring(start, newEnd));
        }
    }
}
