package t3.utils.mongousers;

import app.utils.connman.Connection2;
import app.utils.uuid.async.AsyncTask;
import t3.utils.mongousers.model.MongoUser;

/**
 * Work step of UserRoleManager.renameUserAsync. MongoDB cannot rename a user, so a new name drops
 * the old user and creates it again under the new name (not atomic: when the create fails the old
 * user is gone, as renameUserScript says); the same name just updates the user.
 */
class RenameUserTask
        extends AsyncTask
{

    final UserRoleManager owner;
    final Connection2 connection;
    final String databaseName;
    final MongoUser user;
    final String oldUserName;

    RenameUserTask(
            UserRoleManager owner,
            Connection2 connection,
            String databaseName,
            MongoUser user,
            String oldUserName)
    {
        this.owner = owner;
        this.connection = connection;
        this.databaseName = databaseName;
        this.user = user;
        this.oldUserName = oldUserName;
    }

    @Override
    public void execute()
    {
        if (this.user.getName().equals(this.oldUserName)) {
            this.owner.updateUser(this.connection, this.databaseName, this.user);
            return;
        }
        this.owner.dropUserOnServer(this.connection.getDatabase(this.databaseName), this.oldUserName);
        this.owner.createUser(this.connection, this.databaseName, this.user);
    }
}
