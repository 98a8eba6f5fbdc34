package t3.utils.mongousers;

import app.utils.connman.Connection2;
import app.utils.uuid.async.AsyncTask;
import t3.utils.mongousers.model.MongoRole;

/**
 * Work step of UserRoleManager.updateRoleAsync: updates the role on the server.
 */
class ConnectionPanel
        extends AsyncTask
{

    final UserRoleManager owner;
    final Connection2 connection;
    final MongoRole role;

    ConnectionPanel(
            UserRoleManager owner,
            Connection2 connection,
            MongoRole role)
    {
        this.owner = owner;
        this.connection = connection;
        this.role = role;
    }

    @Override
    public void execute()
    {
        this.owner.updateRole(this.connection, this.role);
    }
}
