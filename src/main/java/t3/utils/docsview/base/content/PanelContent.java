package t3.utils.docsview.base.content;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * What an editor panel shows; the panel asks for the control once, when it is built.
 */
public interface PanelContent {
    Control createControl(Composite parent);
}
