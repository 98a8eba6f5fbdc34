package t3.utils.docsview.types.editors.content;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import app.utils.document.DocumentField2;
import app.utils.uuid.DocumentSerializer;
import t3.utils.docsview.base.content.PanelContent;

/**
 * Shows a document read-only as shell JSON.
 */
public class DocumentPanelContent implements PanelContent {

    private StyledText text;

    @Override
    public Control createControl(Composite parent) {
        text = new StyledText(parent, SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
        return text;
    }

    public void setDocument(DocumentField2 document) {
        if (text != null && !text.isDisposed())
            text.setText(document == null ? "" : new DocumentSerializer().serialize(document));
    }
}
