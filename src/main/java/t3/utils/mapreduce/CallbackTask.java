/*
 * Reports the end of an async task to a MapReduceListener: when the task holds an error it is
 * shown as fatal, otherwise the listener is told to refresh.
 */
package t3.utils.mapreduce;

import app.utils.uuid.async.AbstractTask;

class CallbackTask extends AbstractTask
{
    final MongoMapReduce owner;
    final MapReduceListener callback;

    CallbackTask(final MongoMapReduce owner, final MapReduceListener callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void run() {
        if (this.hasError()) {
            this.callback.showError(this.getError(), true);
        }
        else {
            this.callback.refresh();
        }
    }
}
