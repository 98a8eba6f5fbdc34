package t3.eldanex.gui.aggregation;

/**
 * One stage of an aggregation pipeline as the editor shows it: its operator (e.g. $match), its
 * body as the JSON text the user edits, its place in the pipeline (from 1) and whether it takes
 * part in the run. A locked stage cannot be included or excluded by the user.
 */
public class PipelineStage {

	/** The stage's place in the pipeline, from 1 to the number of stages. */
	int position;
	private String stageName;
	private String stageBody;
	private boolean locked;
	private boolean enabled;
	private boolean selected;

	private PipelineStage(final int position, final String stageName, final String stageBody,
			final boolean locked, final boolean enabled, final boolean selected) {
		this.position = position;
		this.stageName = stageName;
		this.stageBody = stageBody;
		this.locked = locked;
		this.enabled = enabled;
		this.selected = selected;
	}

	/**
	 * @param position the place in the pipeline, from 1
	 * @param stageName the operator, e.g. $match
	 * @param stageBody the operator's argument as JSON text
	 * @param locked whether the user may not include or exclude the stage
	 * @param enabled whether the stage takes part when the pipeline runs
	 * @param selected whether the stage is the one shown in the editor when the list is filled
	 */
	public static PipelineStage create(final int position, final String stageName, final String stageBody,
			final boolean locked, final boolean enabled, final boolean selected) {
		return new PipelineStage(position, stageName, stageBody, locked, enabled, selected);
	}

	public String getStageName() {
		return stageName;
	}

	public String getStageBody() {
		return stageBody;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setStageName(final String stageName) {
		this.stageName = stageName;
	}

	public void setStageBody(final String stageBody) {
		this.stageBody = stageBody;
	}

	public void setEnabled(final boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(final boolean selected) {
		this.selected = selected;
	}
}
