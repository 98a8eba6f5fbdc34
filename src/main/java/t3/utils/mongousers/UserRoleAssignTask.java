package t3.utils.mongousers;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import app.utils.uuid.async.AbstractTask;
import t3.utils.ResultHandler;
import t3.utils.mongousers.model.MongoRole;
import t3.utils.mongousers.model.MongoUser;

/**
 * Updates the local model after a revoke, then reports the result. The roles come off every user
 * in users even when the task failed. Users in that list are those whose revoke succeeded.
 */
class UserRoleAssignTask<E extends Throwable>
        extends AbstractTask
{

    final UserRoleManager owner;

    final List<MongoUser> users;

    final Map<MongoUser, List<MongoRole>> rolesByUser;

    final ResultHandler<MongoUser, MongoUser, E> action;

    final MongoUser[] current;

    final Consumer<List<MongoUser>> callback;

    UserRoleAssignTask(
            UserRoleManager owner,
            List<MongoUser> users,
            Map<MongoUser, List<MongoRole>> rolesByUser,
            ResultHandler<MongoUser, MongoUser, E> action,
            MongoUser[] current,
            Consumer<List<MongoUser>> callback)
    {
        this.owner = owner;
        this.users = users;
        this.rolesByUser = rolesByUser;
        this.action = action;
        this.current = current;
        this.callback = callback;
    }

    /**
     * This loop runs before the error check, so the model already reflects each completed revoke
     * when the handler is called. rolesByUser.get(user) returns null for a user that has no entry.
     */
    @Override
    public void run()
    {
        // loop through the current users
        for (
                MongoUser user : this.users)
            // remove the revoked roles from the user
            user.removeRoles(this.rolesByUser.get(user));

        // this is a failure
        if (
                this.hasError())
            // run the complete associator with the error info
            this.action.accept(
                    // this is the list
                    this.users,
                    // this is the current user
                    this.current[0],
                    // this is the cast error
                    (E) this.getError()
            );
        else
            // just run the callback
            this.callback.accept(this.users);
    }

}
