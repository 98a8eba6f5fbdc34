package t3.eldanex.gui.status;

/**
 * A tab that follows the server's status as it changes (the status charts). From such a tab, as
 * from a statistics tab, the window's New opens another Server Status tab.
 */
public interface StatusTab {
}
