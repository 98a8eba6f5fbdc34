package t3.utils.explain;

import org.bson.Document;

/**
 * A stage shown as a list of plan items of its own (see buildNodes), fed by its input stages.
 */
public abstract class ListStage extends ExplainStage {

    protected ListStage(ExplainEntry entry, Document document) {
        super(entry, document);
    }

}
