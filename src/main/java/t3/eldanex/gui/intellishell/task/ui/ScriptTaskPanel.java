package t3.eldanex.gui.intellishell.task.ui;

/**
 * The content of an IntelliShell script task tab, as the window finds it among its tabs (the
 * window's New action opens another script task when such a tab is active).
 */
public interface ScriptTaskPanel {
}
