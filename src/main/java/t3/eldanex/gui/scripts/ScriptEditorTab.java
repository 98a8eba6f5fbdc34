package t3.eldanex.gui.scripts;

/**
 * A tab whose content is a script editor: the window's New action starts an empty script in it,
 * and a new window opened from it gets an editor of the same kind.
 */
public interface ScriptEditorTab {

    /** Starts an empty script. */
    void openNew();
}
