package t3.utils.mongousers;

import com.google.common.base.Function;

import java.util.ArrayList;
import java.util.function.Consumer;

import app.utils.uuid.async.AbstractTask;

/**
 * Runs once the earlier task has finished and forwards either its error or the list to the next
 * step. The mapper's return value is discarded, so the mapper must carry the work forward itself.
 */
class ListMapTask<T, E extends Throwable, O>
        extends AbstractTask
{

    final UserRoleManager owner;

    final Consumer<E> callback;

    final Function<ArrayList<T>, O> mapper;

    final ArrayList<T> list;

    ListMapTask(
            UserRoleManager owner,
            Consumer<E> callback,
            Function<ArrayList<T>, O> mapper,
            ArrayList<T> list)
    {
        this.owner = owner;
        this.callback = callback;
        this.mapper = mapper;
        this.list = list;
    }

    /**
     * Only one of callback and mapper is invoked. The error is cast unchecked to E, so a Throwable
     * of another type fails only where the callback uses it.
     */
    @Override
    public void run()
    {
        // this Task is in a complete state
        if (this.hasError())
            // notify the pass callback with the error
            this.callback.accept((E) this.getError());
        else
            // run the map function over this list
            this.mapper.apply(this.list);
    }

}
