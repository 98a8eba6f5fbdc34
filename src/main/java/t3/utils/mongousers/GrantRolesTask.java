package t3.utils.mongousers;

import com.mongodb.ReadPreference;
import com.mongodb.client.MongoDatabase;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import app.utils.connman.Connection2;
import app.utils.uuid.async.AsyncTask;
import t3.utils.mongousers.model.MongoRole;
import t3.utils.mongousers.model.MongoUser;
import t3.utils.mongo.CommandResults;

/**
 * Grants the same roles to every user in turn, one command per user. On the first failure it
 * throws and stops, so later users are never tried.
 */
class GrantRolesTask
    extends AsyncTask
{

    final UserRoleManager owner;

    final List<MongoUser> users;
    final Connection2 connection;

    /**
     * A one-element array shared with the completion task. It holds the user being processed, so
     * on failure it names the user whose command failed.
     */
    final MongoUser[] currentUser;
    final List<MongoRole> roles;
    /**
     * Each user is added only after its grant succeeds. After a failure this list holds exactly
     * the users granted before it, in order.
     */
    final ArrayList<MongoUser> grantedUsers;

    GrantRolesTask(
            UserRoleManager owner,
            List<MongoUser> users,
            Connection2 connection,
            MongoUser[] currentUser,
            List<MongoRole> roles,
            ArrayList<MongoUser> grantedUsers)
    {
        this.owner = owner;
        this.users = users;
        this.connection = connection;
        this.currentUser = currentUser;
        this.roles = roles;
        this.grantedUsers = grantedUsers;
    }

    /**
     * An empty users list sends no command at all. An empty roles list still sends a command for
     * each user, with an empty roles array.
     */
    @Override
    public void execute()
    {
        // loop through users
        for (
                MongoUser user : users)
        {
            // get the database on the server
            MongoDatabase db
                    = this.connection.getDatabase(user.getDatabaseName());

            // cache the current
            this.currentUser[0] = user;

            // grant the roles as a command
            Document cmd = new Document()
                    .append("grantRolesToUser", user.getName());

            // create a list 
            List<Document> roleDocs
                    = new ArrayList();

            // loop through the roles collecting docs for each
            for (MongoRole role : this.roles)
                // add to the list
                roleDocs.add(
                        // create a doc detailing the role
                        new Document()
                                // the name of the role
                                .append("role", role.getName())
                                // the role database
                                .append("db",role.getDatabaseName())
                );

            // append the roles array to the cmd
            cmd.append("roles", roleDocs);

            // execute the command on the server
            Document result
                    = db.runCommand(cmd, ReadPreference.primary());

            // grant fails
            if (!CommandResults.isOk(result))
                // invalid argument
                throw new IllegalArgumentException(result.toJson());

            // collect the granted user
            this.grantedUsers.add(user);
            
        }

    }

}
