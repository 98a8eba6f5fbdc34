package t3.utils.text;

import org.eclipse.swt.widgets.Shell;

/**
 * An open editor of a document's JSON text, which may hold changes not yet applied.
 */
public interface JsonEditor {

    /** Takes over the text typed last, so it counts as a change of the document. */
    void flush();

    Shell getShell();
}
