package app.eldanex.gui;

/**
 * Holds the single ConnectionColorMenu; it is created on first use, once the main window exists.
 */
final class ColorMenuHolder {
    static final ConnectionColorMenu instance = new ConnectionColorMenu();

    private ColorMenuHolder() {
    }
}
