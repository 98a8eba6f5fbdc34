package t3.utils.docsview.base;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

import t3.utils.docsview.base.content.PanelContent;

/**
 * A panel whose body is supplied by the subclass as a PanelContent.
 */
public abstract class EditorPanel extends Composite {

    protected final PanelContent content;

    protected EditorPanel(Composite parent) {
        super(parent, SWT.NONE);
        setLayout(new FillLayout());
        content = createContent();
        content.createControl(this);
    }

    protected abstract PanelContent createContent();
}
