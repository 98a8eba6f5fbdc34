/*
 * Routes a shared list to one of two callbacks when the task finishes, depending on whether an
 * error was recorded.
 */
package t3.utils.mongousers;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import app.utils.uuid.async.AbstractTask;

class ListCallbackTask<T, E extends Throwable>
        extends AbstractTask
{

    final UserRoleManager owner;

    final BiConsumer<List<T>, E> withResultCallback;

    final List<T> list;

    final Consumer<List<T>> callback;

    ListCallbackTask(
            UserRoleManager owner,
            BiConsumer<List<T>, E> withResultCallback,
            List<T> list,
            Consumer<List<T>> callback)
    {
        this.owner = owner;
        this.withResultCallback = withResultCallback;
        this.list = list;
        this.callback = callback;
    }

    /**
     * On error, withResultCallback gets both the list and the error, cast unchecked to E.
     * Otherwise callback gets the list alone. Exactly one of the two runs.
     */
    @Override
    public void run()
    {
        // this notification is in a complete state 
        if (this.hasError())
            // notify the pass callback with the error info
            this.withResultCallback.accept(
                    this.list,
                    (E) this.getError()
            );
        else
            // continue for next step...
            this.callback.accept(this.list);
    }

}
