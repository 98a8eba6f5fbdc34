package t3.utils.explain.stages.items;

import t3.utils.explain.ExplainNode;
import t3.utils.explain.PlanItem;
import t3.utils.explain.stages.CollectionScan;
import t3.utils.explain.stages.items.hosts.TableHost;

/**
 * Fetches the documents whose record ids the stage's input found (FETCH): random reads of the
 * collection.
 */
public class CollectionScanNode extends PlanItem {

    public CollectionScanNode(CollectionScan stage) {
        super(stage);
    }

    @Override
    public String getTitle() {
        return "Fetch";
    }

    @Override
    public ExplainNode getExplainNode() {
        CollectionScan scan = (CollectionScan) getSource();
        return new TableHost(scan.getDisplayName(), scan.getDocsExamined(), scan.getEstimatedBytes());
    }

    @Override
    public boolean isRandomAccess() {
        return true;
    }

}
