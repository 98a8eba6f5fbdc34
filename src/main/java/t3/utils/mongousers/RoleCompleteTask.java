package t3.utils.mongousers;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import app.utils.uuid.async.AbstractTask;
import t3.utils.mongousers.model.MongoRole;

/**
 * Same branching as RoleNotifyTask: the role and error go to biCallback on failure, the role alone
 * to callback on success.
 */
class RoleCompleteTask<T extends Throwable>
        extends AbstractTask
{

    final UserRoleManager owner;

    final BiConsumer<MongoRole, T> biCallback;

    final MongoRole role;

    final Consumer<MongoRole> callback;

    RoleCompleteTask(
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
     * The error is cast unchecked to T. The callback is skipped whenever an error is set.
     */
    @Override
    public void run()
    {

        // do we have an error
        if (
                this.hasError())
            // yes we do - notify the associator of the failed operation
            this.biCallback.accept(this.role,
                    // this is the error that caused the failure
                    (T) this.getError()
            );
        else
            // run the basic callback since its a pass
            this.callback.accept(this.role);

    }

}
