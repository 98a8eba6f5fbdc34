/*
 * Callback interface through which a map-reduce run reports its state, counts, results, messages
 * and errors. In the shown code, CallbackTask calls refresh or showError with fatal set to true,
 * and previewMap calls showError when the server is too old or the preview fails.
 */
package t3.utils.mapreduce;

import java.util.Date;
import java.util.List;

public interface MapReduceListener {
    void setDone(final boolean done);

    void refresh();

    void setCancelled(final boolean cancelled);

    void showError(final Throwable error, final boolean fatal);

    void setResults(final List results);

    void setTotalCount(final long count);

    void setEmittedCount(final long count);

    void setReducedCount(final long count);

    void setOutputCount(final long count);

    void setMessage(final String message);

    void setDetail(final String detail);

    void setOutputAction(final OutputAction action);

    void setPreview(final boolean preview);

    void setSharded(final boolean sharded);

    void setStartTime(final Date time);

    void setEndTime(final Date time);

    boolean hasField(final String name);

    void onFinished();
}
