/*
 * Command contract: execute returns success; undo reverses it, redo repeats it.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions;

public interface UndoableCommand {
    boolean execute();

    void undo();

    void redo();
}
