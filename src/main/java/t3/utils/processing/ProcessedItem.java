package t3.utils.processing;

import org.bson.Document;

/**
 * The explain output of one query, with the verbosity it was asked for.
 */
public class ProcessedItem {

    private final ResultProcessor processor;
    private final Document plan;

    public ProcessedItem(ResultProcessor processor, Document plan) {
        this.processor = processor;
        this.plan = plan;
    }

    public ResultProcessor getProcessor() {
        return processor;
    }

    public Document getPlan() {
        return plan;
    }
}
