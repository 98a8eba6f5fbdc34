/*
 * Titled text shown for a plan part; newlines in the title become spaces so it stays on one line,
 * while the text keeps them.
 */
package t3.utils.explain.diagram2;

public class InfoBlock extends ExplainItem {

	private String title;
	private String text;
	
	public InfoBlock(String title, String text) {
		this.title = title.replace('\n', ' ');
		this.text = text;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getText() {
		return text;
	}

}
