package t3.utils.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The code editor the SQL, JSON and code tabs share.
 */
class EditorContextTest {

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
    void anEditableEditorUndoesAndIndentsAndFormatsJson() {
        EditorContext editor = new EditorContext(shell, SWT.BORDER, EditorLanguage.JAVA_JSON,
                EditorContext.UNDO | EditorContext.LINE_NUMBERS | EditorContext.MATCH_BRACKETS);
        editor.setText("{\"a\": 1, \"b\": [1, 2]}");
        editor.formatContent();
        assertEquals("{\n  \"a\": 1,\n  \"b\": [\n    1,\n    2\n  ]\n}", editor.getText().replace("\r", ""));

        editor.setText("x\ny");
        editor.setSelectionRange(0, 3);
        editor.indentCode();
        assertEquals("    x\n    y", editor.getText());
        assertTrue(editor.getViewer().canDoOperation(ITextOperationTarget.UNDO));
        editor.getViewer().doOperation(ITextOperationTarget.UNDO);
        assertEquals("x\ny", editor.getText());
        assertEquals(2, editor.getLineEnd(1) - editor.getLineStart(0) - 1);
        assertEquals(1, editor.getLineOf(2));
    }

    @Test
    void ctrlASelectsTheWholeText() {
        EditorContext editor = new EditorContext(shell, SWT.NONE, EditorLanguage.SQL, 0);
        editor.setText("select *\nfrom orders");
        org.eclipse.swt.widgets.Event key = new org.eclipse.swt.widgets.Event();
        key.keyCode = 'a';
        key.stateMask = SWT.MOD1;
        editor.getViewer().getTextWidget().notifyListeners(SWT.KeyDown, key);
        assertEquals("select *\nfrom orders", editor.getViewer().getTextWidget().getSelectionText());
    }

    @Test
    void aReadOnlyEditorKeepsItsTextAndLeavesNonJsonAsItIs() {
        EditorContext viewer = new EditorContext(shell, SWT.NONE, EditorLanguage.SQL, EditorContext.READ_ONLY);
        assertFalse(viewer.getViewer().isEditable());
        viewer.setText("select * from users");
        viewer.formatContent();
        assertEquals("select * from users", viewer.getText());
        assertEquals(1, viewer.getCaretLine());
        assertEquals(1, viewer.getCaretColumn());
        assertTrue(EditorLanguage.SQL.isKeyword("SELECT"));
        assertFalse(EditorLanguage.JAVA_JSON.isKeyword("TRUE"));
    }
}
