package t3.utils.explain;

import org.bson.Document;

/**
 * A stage that unites the results of several inputs, such as the shards' plans of a merge.
 */
public abstract class CompositeStage extends ListStage {

    protected CompositeStage(ExplainEntry entry, Document document) {
        super(entry, document);
    }

}
