package t3.utils.tree;

import app.eldanex.gui.AppWindow;

/**
 * Tells the open views that a node of the connection tree changed on the server (a collection or
 * view dropped, for one), so tabs showing it can follow. Must be called on the UI thread.
 */
public final class ChangeNotifier {

    private ChangeNotifier() {
    }

    public static void dispatch(ChangeEvent node) {
        AppWindow.getInstance().getTreeWrapper().notifyNodeChanged(node);
    }
}
