package t3.utils.mongousers;

import java.util.List;
import java.util.function.Consumer;

import app.utils.uuid.async.AbstractTask;
import t3.utils.ResultHandler;
import t3.utils.mongousers.model.MongoRole;

/**
 * Completion step for role operations. On failure the handler also receives current[0], the role
 * being processed when the error occurred. That slot is null if the error came before the first
 * role.
 */
class RoleCallbackTask<S, T extends Throwable>
        extends AbstractTask
{

    final UserRoleManager owner;

    final ResultHandler<S, MongoRole, T> action;

    final List<S> list;

    final MongoRole[] current;

    final Consumer<List<S>> callback;

    RoleCallbackTask(
            UserRoleManager owner,
            ResultHandler<S, MongoRole, T> action,
            List<S> list,
            MongoRole[] current,
            Consumer<List<S>> callback)
    {
        this.owner = owner;
        this.action = action;
        this.list = list;
        this.current = current;
        this.callback = callback;
    }

    /**
     * On error, callback is skipped, so the handler alone decides what happens next.
     */
    @Override
    public void run()
    {
        // task is complete
        if (this.hasError())
            // pass event to failure handler
            this.action.accept(
                    // to the consuming handler
                    this.list,
                    // this is the context
                    this.current[0],
                    // fire the error as well
                    (T) this.getError()
            );
        else
            // the list callback is next
            this.callback.accept(this.list);

    }
}
