package t3.eldanex.gui.shell;

/**
 * The statements an IntelliShell tab can be opened with: a find on a collection or view, or the
 * lookup of a user or a role, each given the node's name.
 */
public enum ShellAction implements ShellMode {
    COLLECTION_FIND,
    GET_USER,
    GET_ROLE
}
