package t3.utils.mongousers;

import app.utils.connman.Connection2;
import app.utils.uuid.async.AsyncTask;
import t3.utils.mongousers.model.MongoUser;

/**
 * Work step of UserRoleManager.createUserAsync: creates the user in the database.
 */
class ScopedPropertyStore
        extends AsyncTask
{

    final UserRoleManager owner;
    final Connection2 connection;
    final String databaseName;
    final MongoUser user;

    ScopedPropertyStore(
            UserRoleManager owner,
            Connection2 connection,
            String databaseName,
            MongoUser user)
    {
        this.owner = owner;
        this.connection = connection;
        this.databaseName = databaseName;
        this.user = user;
    }

    @Override
    public void execute()
    {
        this.owner.createUser(this.connection, this.databaseName, this.user);
    }
}
