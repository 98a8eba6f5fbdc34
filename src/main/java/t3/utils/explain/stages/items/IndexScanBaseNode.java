package t3.utils.explain.stages.items;

import t3.utils.explain.ExplainNode;
import t3.utils.explain.PlanItem;
import t3.utils.explain.stages.StageNode;
import t3.utils.explain.stages.items.hosts.IndexHost;

/**
 * Walks a range of an index in key order (IXSCAN): a sequential read of the index. The
 * documents it finds are counted in keys.
 */
public class IndexScanBaseNode extends PlanItem {

    public IndexScanBaseNode(StageNode stage) {
        super(stage);
    }

    @Override
    public String getTitle() {
        return "Index scan";
    }

    @Override
    public long getDocumentsExamined() {
        return getSource().getKeysExamined();
    }

    @Override
    public ExplainNode getExplainNode() {
        StageNode scan = (StageNode) getSource();
        return new IndexHost(scan.getIndexName(), scan.getKeysExamined(), -1);
    }

}
