package t3.utils.mapreduce;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.document.DocumentField;
import app.utils.uuid.DocumentConverter;

/**
 * Listener of a map preview (MongoMapReduce.previewMap): the wrapped map function emits each pair
 * as the key {_id, source_document, key, value, uuid}; this listener turns every result back into
 * {key, value}, with the source document beside it when sourceCollection is set, and hands
 * everything else on to the editor's listener.
 */
class PreviewListener implements MapReduceListener {

    final MongoMapReduce owner;
    final MapReduceListener target;
    final boolean sourceCollection;

    PreviewListener(MongoMapReduce owner, MapReduceListener target, boolean sourceCollection) {
        this.owner = owner;
        this.target = target;
        this.sourceCollection = sourceCollection;
        target.setPreview(true);
    }

    @Override
    public void setResults(List results) {
        final List<DocumentField> emitted = new ArrayList<>();
        for (Object result : results) {
            final Document pair = DocumentConverter.toDocument((DocumentField) result).get("_id", Document.class);
            if (pair == null) {
                continue;
            }
            final Document shown = new Document("key", pair.get("key")).append("value", pair.get("value"));
            if (sourceCollection) {
                shown.append("source_document", pair.get("source_document"));
            }
            emitted.add(DocumentConverter.toRootField(shown));
        }
        target.setResults(emitted);
    }

    @Override
    public void setDone(boolean done) {
        target.setDone(done);
    }

    @Override
    public void refresh() {
        target.refresh();
    }

    @Override
    public void setCancelled(boolean cancelled) {
        target.setCancelled(cancelled);
    }

    @Override
    public void showError(Throwable error, boolean fatal) {
        target.showError(error, fatal);
    }

    @Override
    public void setTotalCount(long count) {
        target.setTotalCount(count);
    }

    @Override
    public void setEmittedCount(long count) {
        target.setEmittedCount(count);
    }

    /** The preview's reduce step only merges the empty values; its count means nothing here. */
    @Override
    public void setReducedCount(long count) {
        Logger.debug("Map preview reduced " + count + " groups");
    }

    @Override
    public void setOutputCount(long count) {
        target.setOutputCount(count);
    }

    @Override
    public void setMessage(String message) {
        target.setMessage(message);
    }

    @Override
    public void setDetail(String detail) {
        target.setDetail(detail);
    }

    /** A preview always runs inline; the editor keeps the output the user chose. */
    @Override
    public void setOutputAction(OutputAction action) {
        Logger.debug("Map preview runs with output " + action);
    }

    @Override
    public void setPreview(boolean preview) {
        target.setPreview(preview);
    }

    @Override
    public void setSharded(boolean sharded) {
        target.setSharded(sharded);
    }

    @Override
    public void setStartTime(Date time) {
        target.setStartTime(time);
    }

    @Override
    public void setEndTime(Date time) {
        target.setEndTime(time);
    }

    @Override
    public boolean hasField(String name) {
        return target.hasField(name);
    }

    @Override
    public void onFinished() {
        target.onFinished();
    }
}
