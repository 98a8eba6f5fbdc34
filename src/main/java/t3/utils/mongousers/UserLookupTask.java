/*
 * When the task finishes, either passes its error to callback or hands the stored user to mapper.
 */
package t3.utils.mongousers;

import com.google.common.base.Function;

import java.util.function.Consumer;

import app.utils.uuid.async.AbstractTask;
import t3.utils.mongousers.model.MongoUser;

class UserLookupTask<O, E extends Throwable>
        extends AbstractTask
{

    final UserRoleManager owner;

    final MongoUser user;

    final Consumer<E> callback;

    /**
     * This is Guava's Function, and run discards what it returns, so the mapper has effect only
     * through side effects.
     */
    final Function<MongoUser,O> mapper;
    
    UserLookupTask(
            UserRoleManager owner,
            Consumer<E> callback,
            Function<MongoUser,O> mapper,
            MongoUser user)
    {
        this.owner = owner;
        this.callback = callback;
        this.mapper = mapper;
        this.user = user;
    }

    @Override
    public void run()
    {
        // The error is cast unchecked to E, and only one of callback or mapper is called.
        if (
                this.hasError())
            // the user is in error so just propogate
            this.callback.accept((E)this.getError());
        else
            // the function is ready
            this.mapper.apply(
                    // the malleable user for the modification
                    this.user
            );

    }

}
