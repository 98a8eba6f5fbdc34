/*
 * Removes each listed user from a single named database. The database is fetched once before the
 * loop, and each removal is delegated to the owner's dropUserOnServer.
 */
package t3.utils.mongousers;

import com.mongodb.client.MongoDatabase;

import java.util.List;

import app.utils.connman.Connection2;
import app.utils.uuid.async.AsyncTask;
import t3.utils.mongousers.model.MongoUser;

class UserDatabaseTask
        extends AsyncTask
{

    final UserRoleManager owner;

    final Connection2 connection;
    final String databaseName;

    final List<MongoUser> users;
    /**
     * Slot 0 is set before each removal, so if dropUserOnServer throws it names the user that
     * failed. The array needs at least one element.
     */
    final MongoUser[] current;
    /**
     * A user is added only after dropUserOnServer returns. After a failure on the third of five
     * users, this holds the first two.
     */
    final List<MongoUser> done;

    UserDatabaseTask(
            UserRoleManager owner,
            Connection2 connection,
            String databaseName,
            List<MongoUser> users,
            MongoUser[] current,
            List<MongoUser> done)
    {
        this.owner = owner;
        this.connection = connection;
        this.databaseName = databaseName;
        this.users = users;
        this.current = current;
        this.done = done;
    }

    @Override
    public void execute()
    {

        // get the database from the server
        MongoDatabase db
                = this.connection.getDatabase(this.databaseName);

        // loop through users to remove
        for (
                MongoUser user
                : this.users)
        {
            // set the current to the user to remove
            this.current[0] = user;

            // remove from the server
            this.owner.dropUserOnServer(
                    db,
                    user.getName()
            );

            // complete
            this.done.add(user);

        }

    }

}
