/*
 * Collects a shell, the masking fields to work on and a dialog mode (EDIT unless setMode changes
 * it), and builds a DialogModel from them. build rejects any mode other than EDIT unless exactly
 * one field is given, so adding a child or sibling takes a single node while editing can cover
 * many.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.editors;

import java.util.List;

import org.eclipse.swt.widgets.Shell;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingField;

public class EditorDialogBuilder {

    private final List nodes;

    private final Shell shell;

    private DialogMode mode = DialogMode.EDIT;

    public EditorDialogBuilder(Shell shell, List nodes) {
        this.nodes = nodes;
        this.shell = shell;
    }

    /**
     * List.of rejects null, so a null node throws NullPointerException here.
     */
    public EditorDialogBuilder(Shell shell, MaskingField node) {
        this(shell, List.of(node));
    }

    public EditorDialogBuilder setMode(DialogMode mode) {
        this.mode = mode;
        return this;
    }

    public DialogModel build() {
        if (nodes.size() != 1 && mode != DialogMode.EDIT) {
            throw new IllegalArgumentException("Child or sibling nodes cannot be added in bulk");
        }
        return new DialogModel(shell, nodes, mode);
    }
}
