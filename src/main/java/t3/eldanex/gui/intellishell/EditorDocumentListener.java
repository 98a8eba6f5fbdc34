package t3.eldanex.gui.intellishell;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;

/**
 * Tells the pane of each edit as it happens (the script is marked modified at once), ahead of the
 * delayed reparse.
 */
class EditorDocumentListener implements IDocumentListener {

    final IntelliShellPane owner;

    EditorDocumentListener(IntelliShellPane pane) {
        owner = pane;
    }

    @Override
    public void documentAboutToBeChanged(DocumentEvent event) {
        // Only the change itself matters.
    }

    @Override
    public void documentChanged(DocumentEvent event) {
        owner.onEditorChanged();
    }
}
