package t3.utils.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The target file field of a script export: only a path a file system accepts is taken over.
 */
class ConnectionHighlighterTest {

    private Shell shell;

    @BeforeEach
    void open() {
        shell = new Shell(Display.getDefault());
    }

    @AfterEach
    void close() {
        shell.dispose();
    }

    @Test
    void onlyValidPathsAreTakenOverAndABrowsedFileGetsTheExtension() {
        List<String> taken = new ArrayList<>();
        List<String> typed = new ArrayList<>();
        List<Boolean> validity = new ArrayList<>();
        ConnectionHighlighter field = new ConnectionHighlighter(shell, taken::add, () -> "/tmp/out/report",
                () -> "/tmp/default.js");
        field.addTextListener(typed::add);
        field.setValidityListener(validity::add);
        field.setErrorMessage("The path is not valid.");
        field.setExtension(".js");

        field.setText("/tmp/out/a.js");
        field.setText("/tmp/out/a?.js");
        field.setText("C:\\scripts\\b.js");

        assertEquals(List.of("/tmp/out/a.js", "C:\\scripts\\b.js"), taken);
        assertEquals(List.of("/tmp/out/a.js", "/tmp/out/a?.js", "C:\\scripts\\b.js"), typed);
        assertEquals(List.of(true, false, true), validity);

        for (Control child : field.getChildren()) {
            if (child instanceof Button browse) {
                browse.notifyListeners(SWT.Selection, null);
            }
        }
        assertEquals("/tmp/out/report.js", field.getText());
        assertEquals("/tmp/out/report.js", taken.get(taken.size() - 1));
    }

    @Test
    void pathsWithCharactersNoFileSystemAcceptsAreInvalid() {
        assertTrue(ConnectionHighlighter.isValidPath("D:/data/export.json"));
        assertTrue(ConnectionHighlighter.isValidPath("relative/name with spaces.txt"));
        for (String bad : new String[] { "", "   ", null, "a<b", "a>b", "a\"b", "a|b", "a*b", "a?b", "ab:c" }) {
            assertFalse(ConnectionHighlighter.isValidPath(bad), String.valueOf(bad));
        }
    }
}
