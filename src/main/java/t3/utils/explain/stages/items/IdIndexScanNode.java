package t3.utils.explain.stages.items;

import t3.utils.explain.ExplainNode;
import t3.utils.explain.PlanItem;
import t3.utils.explain.stages.IdIndexScan;
import t3.utils.explain.stages.items.hosts.IndexHost;

/**
 * Looks up one document by _id in the "_id_" index (IDHACK): a random read.
 */
public class IdIndexScanNode extends PlanItem {

    public IdIndexScanNode(IdIndexScan stage) {
        super(stage);
    }

    @Override
    public String getTitle() {
        return "_id lookup";
    }

    @Override
    public ExplainNode getExplainNode() {
        IdIndexScan scan = (IdIndexScan) getSource();
        return new IndexHost("_id_", scan.getDocsExamined(), scan.getEstimatedBytes());
    }

    @Override
    public boolean isRandomAccess() {
        return true;
    }

}
