package t3.utils.transfer.jobs.session.target;

import java.io.StringWriter;
import java.io.Writer;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Shell;

import t3.utils.jobs.transfer.endpoints.exporters.Exporter;

/**
 * Collects an export's text and puts it on the system clipboard once the export has finished.
 * The export runs in the background, so the clipboard is set on the display's UI thread; a
 * failed export leaves the clipboard as it was.
 */
public class ClipboardTarget implements Exporter {

    private final Shell shell;
    private StringWriter buffer;

    public ClipboardTarget(Shell shell) {
        this.shell = shell;
    }

    @Override
    public Writer open() {
        buffer = new StringWriter();
        return buffer;
    }

    @Override
    public void finish() {
        final String text = buffer.toString();
        if (text.isEmpty()) {
            // the clipboard takes no empty text
            return;
        }
        shell.getDisplay().syncExec(() -> {
            Clipboard clipboard = new Clipboard(shell.getDisplay());
            try {
                clipboard.setContents(new Object[] {text}, new Transfer[] {TextTransfer.getInstance()});
            } finally {
                clipboard.dispose();
            }
        });
    }

    @Override
    public void close() {
        buffer = null;
    }

    @Override
    public String getDescription() {
        return "Clipboard";
    }
}
