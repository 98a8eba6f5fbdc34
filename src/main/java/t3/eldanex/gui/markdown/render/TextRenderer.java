package t3.eldanex.gui.markdown.render;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;

/**
 * Strategy for rendering text into a composite parent.
 */
@FunctionalInterface
public interface TextRenderer {
	/**
	 * Implementations create the StyledText as a child of parent and return it.
	 */
	StyledText render(Composite parent, String text);
}
