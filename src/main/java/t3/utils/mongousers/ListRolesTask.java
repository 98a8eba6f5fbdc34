package t3.utils.mongousers;

import java.util.ArrayList;

import app.utils.connman.Connection2;
import app.utils.uuid.async.AsyncTask;
import t3.utils.mongousers.model.MongoRole;

/**
 * Work step of UserRoleManager.listRolesAsync: reads the roles of the database into the result
 * list, which the completion step hands on.
 */
class ListRolesTask
        extends AsyncTask
{

    final UserRoleManager owner;
    final Connection2 connection;
    final String databaseName;
    final boolean effectivePrivileges;
    final boolean groupByDatabase;
    final ArrayList<MongoRole> result;

    ListRolesTask(
            UserRoleManager owner,
            Connection2 connection,
            String databaseName,
            boolean effectivePrivileges,
            boolean groupByDatabase,
            ArrayList<MongoRole> result)
    {
        this.owner = owner;
        this.connection = connection;
        this.databaseName = databaseName;
        this.effectivePrivileges = effectivePrivileges;
        this.groupByDatabase = groupByDatabase;
        this.result = result;
    }

    @Override
    public void execute()
    {
        this.result.addAll(this.owner.listRoles(this.connection, this.databaseName, this.effectivePrivileges,
                this.groupByDatabase));
    }
}
