package t3.eldanex.gui.aggregation.pipeline;

import t3.eldanex.gui.aggregation.PipelineStage;

/**
 * A row of a pipeline tree that stands for a stage, so label providers can reach the stage of a
 * wrapped row the same way as a bare one.
 */
public class PipelineStageNode {

	public final PipelineStage stage;

	public PipelineStageNode(final PipelineStage stage) {
		this.stage = stage;
	}
}
