/*
 * Callback that renders one block's content string into a parent SWT Composite.
 */
package t3.eldanex.gui.markdown.render;

import org.eclipse.swt.widgets.Composite;

@FunctionalInterface
public interface BlockRenderer {

    void render(Composite parent, String content);
}
