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
     * Writes the lines to the target: an {@link EditorContext}, in the UI thread, whose text the
     * lines replace when replace is set (a whole log) or are appended to (the lines of one run);
     * or a {@link Writer}, flushed after the lines. A null target writes nothing.
     */
    public static void export(List<String> lines, Object target, boolean replace) {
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
                if (replace || editor.getText().isEmpty()) {
                    editor.setText(text);
                } else if (!text.isEmpty()) {
                    editor.setText(editor.getText() + System.lineSeparator() + text);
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
