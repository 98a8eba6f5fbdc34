package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.session;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

import org.pmw.tinylog.Logger;

import t3.utils.editor.EditorContext;
import t3.utils.swt.WidgetUtils;

/**
 * Writes the lines of a masking log (see {@link MaskingSession}) to where the user reads them: an
 * editor of the masking tab, or the log file of a run without a tab.
 */
public final class LogExporter {

    private LogExporter() {
    }

    /**
     * Writes the lines to the target: an {@link EditorContext} (in the UI thread; its text is
     * replaced unless append is set) or a {@link Writer} (flushed after the lines). A null target
     * or an empty log writes nothing.
     */
    public static void export(List<String> lines, Object target, boolean append) {
        if (target == null || lines == null) {
            return;
        }
        String text = String.join(System.lineSeparator(), lines);
        if (target instanceof EditorContext) {
            EditorContext editor = (EditorContext) target;
            WidgetUtils.runInUi(() -> {
                if (WidgetUtils.isDisposed(editor)) {
                    return;
                }
                if (append && !editor.getText().isEmpty() && !text.isEmpty()) {
                    editor.setText(editor.getText() + System.lineSeparator() + text);
                } else if (append && text.isEmpty()) {
                    return;
                } else {
                    editor.setText(text);
                }
            });
        } else if (target instanceof Writer) {
            if (lines.isEmpty()) {
                return;
            }
            try {
                Writer writer = (Writer) target;
                writer.write(text);
                writer.write(System.lineSeparator());
                writer.flush();
            } catch (IOException e) {
                Logger.warn(e, "Could not write the data masking log.");
            }
        } else {
            throw new IllegalArgumentException("No data masking log target: " + target.getClass().getName());
        }
    }
}
