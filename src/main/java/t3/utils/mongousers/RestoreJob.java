package t3.utils.mongousers;

import app.utils.connman.Connection2;
import app.utils.uuid.async.AsyncTask;
import t3.utils.mongousers.model.MongoTarget;

/**
 * Work step of UserRoleManager.loadRolesAndPrivileges: loads the users of the database, each with
 * its roles, into the target the completion step reads.
 */
class RestoreJob
        extends AsyncTask
{

    final UserRoleManager owner;
    final Connection2 connection;
    final String databaseName;
    final MongoTarget target;

    RestoreJob(
            UserRoleManager owner,
            Connection2 connection,
            String databaseName,
            MongoTarget target)
    {
        this.owner = owner;
        this.connection = connection;
        this.databaseName = databaseName;
        this.target = target;
    }

    @Override
    public void execute()
    {
        this.owner.loadUsers(this.connection, this.databaseName, this.target);
    }
}
