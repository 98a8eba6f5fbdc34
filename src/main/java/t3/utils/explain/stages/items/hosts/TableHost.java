package t3.utils.explain.stages.items.hosts;

import t3.utils.explain.ExplainNode;

/**
 * The collection a scan or fetch reads.
 */
public class TableHost extends ExplainNode {

    public TableHost(String collectionName, long ioCount, long estimatedBytes) {
        super(collectionName, ioCount, estimatedBytes);
    }

    @Override
    public String getType() {
        return "Collection";
    }

    @Override
    protected String getResourcePath() {
        return "t3/explain/docs/collection.txt";
    }

}
