/*
 * Export destination for the system clipboard, held as the SWT Display passed to the factory;
 * readClipboardText fetches the clipboard text on that display's UI thread and caches it in the
 * instance.
 */
package dbtool.utils.export;

import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import t3.utils.ClipboardUtil;

public final class ClipboardExportTarget extends ExportDestination {
    private String clipboardText = null;

    private ClipboardExportTarget(Display display) {
        super(display);
    }

    @Override
    public void appendInfo(StringBuilder sb) {
        sb.append("Save to clipboard" + "\n");
    }

    public static ClipboardExportTarget of(Display display) {
        return new ClipboardExportTarget(display);
    }

    /**
     * The first call blocks in syncExec until the UI thread has read the clipboard, and later
     * calls return the cached text. If the clipboard held no string or reading failed, the cache
     * stays null and the next call tries again.
     */
    public String readClipboardText() {
        if (target != null && clipboardText == null) {
            ((Display) target).syncExec(() -> {
                try {
                    Object result = ClipboardUtil.getContents();
                    if (result == null || !(result instanceof String)) {
                        return;
                    }
                    clipboardText = (String) result;
                } catch (Exception e) {
                    Logger.error(e);
                }
            });
            return clipboardText;
        } else {
            return clipboardText;
        }
    }

    @Override
    public String toString() {
        return "Clipboard";
    }
}
