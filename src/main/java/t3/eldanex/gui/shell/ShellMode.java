package t3.eldanex.gui.shell;

/**
 * What an IntelliShell tab opens with for the node it was opened on. The window names it as a
 * mode, the navigator's controller picks one of the {@link ShellAction} values; a null mode opens
 * an empty script.
 */
public interface ShellMode {

    /** Open with a find on the collection or view the tab was opened for. */
    ShellMode COLLECTION_FIND = ShellAction.COLLECTION_FIND;
}
