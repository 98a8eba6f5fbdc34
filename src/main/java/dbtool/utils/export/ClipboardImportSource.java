/*
 * Import source that reads its data from the system clipboard. The text is fetched once on the
 * display's UI thread and cached, and openReader and length both read that cache, so they see the
 * same snapshot after the first successful read. Its saved map holds only the type id, and
 * restoring it binds to the display of the application's main shell.
 */
package dbtool.utils.export;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import t3.utils.ClipboardUtil;

public final class ClipboardImportSource extends DataSource2 {
    private static final String CLIPBOARD_TYPE_ID = "CLIPBOARD";

    private final Display display;
    private String clipboardText = null;

    private ClipboardImportSource(Display display) {
        this.display = display;
    }

    /**
     * Binds to the display of the main application shell, for use when no display is at hand, as
     * when restoring from a map.
     */
    public static ClipboardImportSource fromActiveShell() {
        return new ClipboardImportSource(AppWindow.getShell().getDisplay());
    }

    public static ClipboardImportSource of(Display display) {
        return new ClipboardImportSource(display);
    }

    /**
     * Reads the clipboard text once on the UI thread and caches it.
     */
    public String readClipboardText() {
        // A null display or a filled cache skips the UI call. If the clipboard held no string, the
        // cache stays null, so a later call retries.
        if (display != null && clipboardText == null) {
            display.syncExec(() -> {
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

    @Override
    public String getDisplayName() {
        return toString();
    }

    @Override
    public Reader openReader() throws IOException {
        String text = readClipboardText();
        // A failed read and non-text clipboard contents both reach this point as null.
        if (text == null) {
            throw new IOException("no data found in clipboard");
        }
        return new StringReader(text);
    }

    @Override
    public long length() {
        String text = readClipboardText();
        if (text == null) {
            // length declares no checked exception, so an empty clipboard surfaces as an unchecked
            // error here; a 12-character string gives 12.
            throw new RuntimeException("no data found in clipboard");
        }
        return text.length();
    }

    static String typeId() {
        return CLIPBOARD_TYPE_ID;
    }
    
    @Override
    public String getType() {
        return typeId();
    }

    @Override
    public Map toMap() {
        Map result = new HashMap();
        result.put("typeId", typeId());
        return result;
    }

    /**
     * The map's contents are not read; the source is rebuilt from the active shell.
     */
    public static ClipboardImportSource fromMap(Map map) {
        return fromActiveShell();
    }

}
