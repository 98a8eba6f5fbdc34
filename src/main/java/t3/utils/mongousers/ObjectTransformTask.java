package t3.utils.mongousers;

import com.google.common.base.Function;

import java.util.function.Consumer;

import app.utils.uuid.async.AbstractTask;
import t3.utils.mongousers.model.MongoTarget;

/**
 * Forwards the target to the mapper as O, or the error to callback. Both casts are unchecked.
 */
class ObjectTransformTask<O, T extends Throwable>
        extends AbstractTask
{

    final UserRoleManager owner;

    final Consumer<T> callback;

    final Function<O, MongoTarget> mapper;

    final MongoTarget target;

    ObjectTransformTask(
            UserRoleManager owner,
            Consumer<T> callback,
            Function<O, MongoTarget> mapper,
            MongoTarget target)
    {
        this.owner = owner;
        this.callback = callback;
        this.mapper = mapper;
        this.target = target;
    }

    /**
     * The mapper's return value is ignored.
     */
    @Override
    public void run()
    {
        // error
        if (
                this.hasError())
            // accept the callback for this error
            this.callback.accept(
                    // this is the error that occurred in the task
                    (T) this.getError()
            );
        else
            // run the mapper for a pass
            this.mapper.apply(
                    // return this object for invocation in the next phase
                    (O) this.target
            );

    }

}
