package t3.utils.mongousers;

import java.util.ArrayList;

import app.utils.connman.Connection2;
import app.utils.uuid.async.AsyncTask;
import t3.utils.mongousers.model.MongoRole;

/**
 * Work step of UserRoleManager.listRoleInfoAsync: reads the role again from its database (with the
 * built-in roles and their privileges when effective is set) into the result list.
 */
class ListRoleInfoTask
        extends AsyncTask
{

    final UserRoleManager owner;
    final boolean effective;
    final Connection2 connection;
    final MongoRole role;
    final ArrayList<MongoRole> result;

    ListRoleInfoTask(
            UserRoleManager owner,
            boolean effective,
            Connection2 connection,
            MongoRole role,
            ArrayList<MongoRole> result)
    {
        this.owner = owner;
        this.effective = effective;
        this.connection = connection;
        this.role = role;
        this.result = result;
    }

    @Override
    public void execute()
    {
        for (MongoRole read : this.owner.listRoles(this.connection, this.role.getDatabaseName(), this.effective, false)) {
            if (read.getName().equals(this.role.getName())) {
                this.result.add(read);
            }
        }
    }
}
