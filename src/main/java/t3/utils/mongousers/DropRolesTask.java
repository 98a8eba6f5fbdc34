/*
 * Drops each listed role on the server, one dropRole command per role against that role's own
 * database and read preference primary. Progress is written into two holders passed in by the
 * caller, so a later step can tell which roles went and which one stopped the run.
 */
package t3.utils.mongousers;

import com.mongodb.ReadPreference;
import com.mongodb.client.MongoDatabase;

import java.util.List;

import org.bson.Document;

import app.utils.connman.Connection2;
import app.utils.uuid.async.AsyncTask;
import t3.utils.mongousers.model.MongoRole;
import t3.utils.mongo.CommandResults;

class DropRolesTask
    extends AsyncTask
{

    final UserRoleManager owner;

    final List<MongoRole> roles;
    final Connection2 connection;

    /**
     * Slot 0 is overwritten just before each command and must exist, so the array needs at least
     * one element.
     */
    final MongoRole[] current;
    /**
     * A role is appended only after its result is ok, in list order. For example, with roles a, b
     * and c where b fails, this holds only a, current[0] is b and c is never sent.
     */
    final List<MongoRole> done;

    DropRolesTask(
            UserRoleManager owner,
            List<MongoRole> roles,
            Connection2 connection,
            MongoRole[] current,
            List<MongoRole> done)
    {
        this.owner = owner;
        this.roles = roles;
        this.connection = connection;
        this.current = current;
        this.done = done;
    }

    @Override
    public void execute()
    {

        // loop through the roles to drop
        for (MongoRole role
                : this.roles)
        {

            // get the database from the system
            MongoDatabase db = this.connection.getDatabase(role.getDatabaseName());

            // set the current DROP
            this.current[0]
                    = role;

            // run the command
            Document rslt
                    = db.runCommand(
                            new Document("dropRole", role.getName()),
                            ReadPreference.primary());

            // command failure
            if (!CommandResults.isOk(rslt))
                // incorrect command parameters - critical error
                throw new IllegalArgumentException(rslt.toJson());

            // the DROP role operation was successful
            this.done.add(role);
        }

    }
}
