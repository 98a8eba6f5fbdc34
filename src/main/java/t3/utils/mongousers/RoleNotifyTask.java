package t3.utils.mongousers;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import app.utils.uuid.async.AbstractTask;
import t3.utils.mongousers.model.MongoRole;

/**
 * Completion step for a single role. On failure biCallback gets the role and the error. Otherwise
 * callback gets the role.
 */
class RoleNotifyTask<T extends Throwable>
        extends AbstractTask
{

    final UserRoleManager owner;

    final BiConsumer<MongoRole, T> biCallback;

    final MongoRole role;

    final Consumer<MongoRole> callback;

    RoleNotifyTask(
            UserRoleManager owner,
            BiConsumer<MongoRole, T> biCallback,
            MongoRole role,
            Consumer<MongoRole> callback)
    {
        this.owner = owner;
        this.biCallback = biCallback;
        this.role = role;
        this.callback = callback;
    }

    /**
     * The error is cast unchecked to T. Only one of the two callbacks ever runs.
     */
    @Override
    public void run()
    {
        // this task is finished
        if (this.hasError())
            // run the complete with the error
            this.biCallback.accept(
                    // the role associated with this command
                    this.role,
                    // the error information
                    (T) this.getError()
            );
        else
            // next is the standard callback for the change in data
            this.callback.accept(this.role);
    }
}
