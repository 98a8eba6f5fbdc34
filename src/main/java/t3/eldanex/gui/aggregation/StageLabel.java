package t3.eldanex.gui.aggregation;

/**
 * Holds a name and text pair with no setters; the one-argument constructor takes its name from
 * StageLabelKind.DEFAULT, while getDefaultName returns its own literal.
 */
public class StageLabel {
	
	private String name;
	private String text;
	
	StageLabel (final String name, final String text) {
		this.name = name;
		this.text = text;
	}
	
	StageLabel(final String text) {
		this(StageLabelKind.DEFAULT.toString(), text);
	}

	public String getName () {
		return name;
	}
	
	static String getDefaultName() {
		return "default";
	}
	
	public String getText() {
		return text;
	}
	
}
