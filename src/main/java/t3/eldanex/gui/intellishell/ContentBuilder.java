package t3.eldanex.gui.intellishell;

import org.eclipse.swt.widgets.Composite;

/**
 * Builds the area a RefreshableResultsView shows below its document views.
 */
interface ContentBuilder {

    void build(Composite parent);
}
