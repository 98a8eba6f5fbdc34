package t3.utils.explain.stages.items.hosts;

import t3.utils.explain.ExplainNode;

/**
 * The index an index scan or _id lookup reads.
 */
public class IndexHost extends ExplainNode {

    public IndexHost(String indexName, long ioCount, long estimatedBytes) {
        super(indexName, ioCount, estimatedBytes);
    }

    @Override
    public String getType() {
        return "Index";
    }

    @Override
    protected String getResourcePath() {
        return "t3/explain/docs/index.txt";
    }

}
