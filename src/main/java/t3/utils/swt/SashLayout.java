package t3.utils.swt;

import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;

/**
 * A split pane whose children share its space by weights, with a thin sash between them.
 */
public class SashLayout extends SashForm {

    public SashLayout(Composite parent, int style) {
        super(parent, style);
        setSashWidth(WidgetUtils.scale(4));
    }
}
