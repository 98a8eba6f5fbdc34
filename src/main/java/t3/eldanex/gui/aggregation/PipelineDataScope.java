/*
 * Lists three scopes, Input, Output and FullPipeline, with no behaviour of their own.
 */
package t3.eldanex.gui.aggregation;

enum PipelineDataScope {
	
	Input,
	Output,
	FullPipeline;

}
