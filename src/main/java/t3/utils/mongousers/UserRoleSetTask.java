package t3.utils.mongousers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import app.utils.uuid.async.AbstractTask;
import t3.utils.ResultHandler;
import t3.utils.mongousers.model.MongoRole;
import t3.utils.mongousers.model.MongoUser;

/**
 * Updates the model after a grant. Every user in users gets the roles, even when the task failed.
 * Users in that list are only those whose grant succeeded.
 */
class UserRoleSetTask<E extends Throwable>
        extends AbstractTask
{

    final UserRoleManager owner;

    final ArrayList<MongoUser> users;

    final List<MongoRole> roles;

    final ResultHandler<MongoUser, MongoUser, E> action;

    final MongoUser[] current;

    final Consumer<ArrayList<MongoUser>> callback;

    UserRoleSetTask(
            UserRoleManager owner,
            ArrayList<MongoUser> users,
            List<MongoRole> roles,
            ResultHandler<MongoUser, MongoUser, E> action,
            MongoUser[] current,
            Consumer<ArrayList<MongoUser>> callback)
    {

        this.owner = owner;
        this.users = users;
        this.roles = roles;
        this.action = action;
        this.current = current;
        this.callback = callback;

    }

    /**
     * The roles are added before the error check, so the handler and callback both see the model
     * already updated.
     */
    @Override
    public void run()
    {

        // loop through the users
        for (
                MongoUser user : this.users)
        {
            // add the granted roles to the user
            user.addRoles(this.roles);
        }

        // this is a failure state
        if (
                this.hasError())
            // run the action associator with the error info
            this.action.accept(
                    // this is the list
                    this.users,
                    // this is the current
                    this.current[0],
                    // this is the complete error
                    (E) this.getError()
            );
        else
            // just run the callback
            this.callback.accept(this.users);
    }

}
