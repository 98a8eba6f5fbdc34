package t3.utils.mongousers;

import com.mongodb.ReadPreference;
import com.mongodb.client.MongoDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.bson.Document;

import app.utils.connman.Connection2;
import app.utils.uuid.async.AsyncTask;
import t3.utils.mongousers.model.MongoRole;
import t3.utils.mongousers.model.MongoUser;
import t3.utils.mongo.CommandResults;

/**
 * Sends one revoke command per map entry, each to that user's own database. Iteration order
 * follows the map. The first failed command throws, and remaining entries are skipped.
 */
class RevokeRolesTask
    extends AsyncTask
{

    final UserRoleManager owner;

    final Map<MongoUser, List<MongoRole>> rolesByUser;
    final Connection2 connection;

    /**
     * Shared one-element slot. It holds the user whose command is in flight, so on failure it
     * names that user.
     */
    final MongoUser[] current;
    /**
     * A user is appended only after its revoke succeeds. A follow-up step can then strip roles
     * from exactly these users.
     */
    final List<MongoUser> users;

    RevokeRolesTask(
            UserRoleManager owner,
            Map<MongoUser, List<MongoRole>> rolesByUser,
            Connection2 connection,
            MongoUser[] current,
            List<MongoUser> users)
    {
        this.owner = owner;
        this.rolesByUser = rolesByUser;
        this.connection = connection;
        this.current = current;
        this.users = users;
    }

    /**
     * A user mapped to an empty role list still gets a command, with an empty roles array. An
     * empty map sends nothing.
     */
    @Override
    public void execute()
    {
        // loop through the users and roles
        for (
                Entry<MongoUser, List<MongoRole>> e
                : this.rolesByUser.entrySet())
        {
            
            // pull the user
            MongoUser user
                    = e.getKey();
            // pull the roles
            List<MongoRole> roles
                    = e.getValue();

            // get the database on the server
            MongoDatabase db
                    = this.connection.getDatabase(user.getDatabaseName());

            // cache the current
            this.current[0] = user;

            // revoke the roles as a command
            Document cmd = new Document()
                    .append("revokeRolesFromUser", user.getName());

            // create a list 
            List<Document> roleDocs
                    = new ArrayList();

            // loop through the roles collecting docs for each
            for (MongoRole role : roles)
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

            // revoke fails
            if (!CommandResults.isOk(result))
                // invalid argument
                throw new IllegalArgumentException(result.toJson());

            // the user is complete
            this.users.add(user);
        }
        
    }

}
