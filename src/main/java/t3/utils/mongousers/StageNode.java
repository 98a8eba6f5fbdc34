package t3.utils.mongousers;

import app.utils.connman.Connection2;
import app.utils.uuid.async.AsyncTask;
import t3.utils.mongousers.model.MongoRole;

/**
 * Work step of UserRoleManager.createRoleAsync: creates the role on the server.
 */
class StageNode
        extends AsyncTask
{

    final UserRoleManager owner;
    final Connection2 connection;
    final MongoRole role;

    StageNode(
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
        try {
            this.owner.grantRole(this.connection, this.role);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            // grantRole reports a refused command as a checked exception carrying the server's reply.
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }
}
