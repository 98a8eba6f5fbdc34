package t3.utils.explain.stages.items;

import t3.utils.explain.stages.ProjectionStage;

/**
 * The general projection (PROJECTION_DEFAULT), which may compute new fields.
 */
public class ProjectionNode2 extends ProjectionNode {

    public ProjectionNode2(ProjectionStage stage) {
        super(stage);
    }

}
