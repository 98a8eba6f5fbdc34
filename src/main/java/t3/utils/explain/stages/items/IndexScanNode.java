package t3.utils.explain.stages.items;

import t3.utils.explain.ExplainNode;
import t3.utils.explain.PlanItem;
import t3.utils.explain.stages.IndexScan;
import t3.utils.explain.stages.items.hosts.TableHost;

/**
 * Reads the whole collection in natural order (COLLSCAN): a sequential read.
 */
public class IndexScanNode extends PlanItem {

    public IndexScanNode(IndexScan stage) {
        super(stage);
    }

    @Override
    public String getTitle() {
        return "Collection\nscan";
    }

    @Override
    public ExplainNode getExplainNode() {
        IndexScan scan = (IndexScan) getSource();
        return new TableHost(scan.getDisplayName(), scan.getDocsExamined(), scan.getEstimatedBytes());
    }

}
