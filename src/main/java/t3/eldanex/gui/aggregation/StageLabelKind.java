package t3.eldanex.gui.aggregation;

/**
 * The kinds of stage labels; a label made from text alone is of the default kind, whose name is
 * "default".
 */
enum StageLabelKind {

	DEFAULT;

	@Override
	public String toString() {
		return StageLabel.getDefaultName();
	}

}
