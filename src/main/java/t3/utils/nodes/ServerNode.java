package t3.utils.nodes;

import app.utils.connman.Connection3;

/**
 * A tree node that stands for a server the user can ask the status of: an open connection.
 */
public interface ServerNode {

    Connection3 getConnection();
}
