package t3.utils.explain.stages.items;

import t3.utils.explain.stages.SortMergeStage;

/**
 * A projection of plain field inclusions (PROJECTION_SIMPLE) or one served from the index keys
 * alone (PROJECTION_COVERED).
 */
public class ProjectionNode3 extends ProjectionNode {

    public ProjectionNode3(SortMergeStage stage) {
        super(stage);
    }

    @Override
    public String getTitle() {
        return "PROJECTION_COVERED".equals(getSource().getStage()) ? "Covered\nprojection" : "Simple\nprojection";
    }

}
