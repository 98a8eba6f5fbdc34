package t3.utils.mongousers;

import java.util.List;
import java.util.function.Consumer;

import app.utils.uuid.async.AbstractTask;
import t3.utils.ResultHandler;
import t3.utils.mongousers.model.MongoUser;

/**
 * Generic completion for user operations. On failure the handler gets the processed list,
 * current[0] (the user being processed when it failed), and the error cast to T.
 */
class UserCompleteTask<T extends Throwable>
        extends AbstractTask
{

    final UserRoleManager owner;

    final ResultHandler<MongoUser, MongoUser, T> action;

    final List<MongoUser> users;

    final MongoUser[] current;

    final Consumer<List<MongoUser>> callback;

    UserCompleteTask(
            UserRoleManager owner,
            ResultHandler<MongoUser, MongoUser, T> action,
            List<MongoUser> users,
            MongoUser[] current,
            Consumer<List<MongoUser>> callback)
    {

        this.owner = owner;
        this.action = action;
        this.users = users;
        this.current = current;
        this.callback = callback;

    }

    /**
     * current[0] is null if the failure came before the first user was processed. Only one branch
     * ever runs.
     */
    @Override
    public void run()
    {

        // this is a complete task
        if (this.hasError())
            // pass the error information to the  error callback
            this.action.accept(
                    // this is the list of objects 
                    this.users,
                    // this is the object that initialized the command
                    this.current[0],
                    // this is the exception the operation generated
                    (T) this.getError()
            );
        else
            // just continue for completion of the command
            this.callback.accept(this.users);
    }
}
