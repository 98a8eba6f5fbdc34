/*
 * When the task finishes, either forwards its error to callback or feeds the stored user, cast to
 * the mapper's input type, to mapper.
 */
package t3.utils.mongousers;

import com.google.common.base.Function;

import java.util.function.Consumer;

import app.utils.uuid.async.AbstractTask;
import t3.utils.mongousers.model.MongoUser;

class UserTransformTask<O, E extends Throwable>
        extends AbstractTask
{

    final UserRoleManager owner;

    final MongoUser user;

    final Consumer<E> callback;

    /**
     * O is not bound to MongoUser. Run casts the user unchecked to O, so a wrong O surfaces only
     * where the mapper uses its argument.
     */
    final Function<O, MongoUser> mapper;

    UserTransformTask(
            UserRoleManager owner,
            Consumer<E> callback,
            Function<O, MongoUser> mapper,
            MongoUser user)
    {
        this.owner = owner;
        this.callback = callback;
        this.mapper = mapper;
        this.user = user;
    }

    /**
     * Exactly one branch runs, and the value the mapper returns is dropped.
     */
    @Override
    public void run()
    {
        // task has an error
        if (
                this.hasError())
            // the user is in error so just propogate
            this.callback.accept((E) this.getError());
        else
            // pass the user to the map function
            this.mapper.apply(
                    (O) this.user
            );
    }
}
