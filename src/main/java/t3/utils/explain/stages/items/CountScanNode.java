package t3.utils.explain.stages.items;

import t3.utils.explain.stages.StageNode;

/**
 * Counts the keys of an index range without reading documents (COUNT_SCAN).
 */
public class CountScanNode extends IndexScanBaseNode {

    public CountScanNode(StageNode stage) {
        super(stage);
    }

    @Override
    public String getTitle() {
        return "Count scan";
    }

}
