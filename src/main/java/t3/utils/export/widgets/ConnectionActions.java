package t3.utils.export.widgets;

/**
 * The actions to perform when connecting to or disconnecting from a database server.
 */
public interface ConnectionActions {

    /**
     * onConnect is called from the connect link and the panel menu.
     */
    void onConnect();
    void onDisconnect();
}
