package t3.eldanex.gui.intellishell;

import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Output area holding several result views stacked on each other, of which one is visible: the
 * one last shown.
 */
class OutputPanelBase extends Composite {

    private final StackLayout stack = new StackLayout();

    OutputPanelBase(Composite parent, int style) {
        super(parent, style);
        setLayout(stack);
    }

    /** Brings the view (a child of this panel) to the top. */
    void show(Control view) {
        if (stack.topControl == view) return;
        stack.topControl = view;
        layout(true, true);
    }
}
