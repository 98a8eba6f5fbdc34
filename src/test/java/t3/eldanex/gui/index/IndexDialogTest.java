package t3.eldanex.gui.index;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.bson.Document;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import app.utils.uuid.DocumentConverter;
import t3.eldanex.gui.index.tree.IndexNode;
import t3.eldanex.gui.index2.IndexDialogContext;
import t3.utils.connman.version.ServerVersion;

/** The Add index dialog opens on its Fields tab, not on a folder with no tab shown. */
class IndexDialogTest {

    @Test
    void addIndexOpensOnFieldsTab() {
        Shell shell = new Shell(Display.getDefault());
        IndexDialog dialog = new IndexDialog(shell, new IndexNode(),
                new IndexDialogContext(true, false, ServerVersion.parse("5.0.0", null),
                        DocumentConverter.toRootField(new Document("qty", 1)), "", false), null, null);
        dialog.setBlockOnOpen(false);
        dialog.open();
        try {
            CTabFolder folder = find(dialog.getShell());
            assertEquals("Fields", folder.getSelection().getText());
        } finally {
            dialog.close();
            shell.dispose();
        }
    }

    private static CTabFolder find(Control control) {
        if (control instanceof CTabFolder) {
            return (CTabFolder) control;
        }
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                CTabFolder found = find(child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
