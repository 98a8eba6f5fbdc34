/*
 * Editor panel that plugs a new DocumentPanelContent into the base EditorPanel through its
 * createContent hook.
 */
package t3.utils.docsview.editors;

import org.eclipse.swt.widgets.Composite;

import t3.utils.docsview.base.EditorPanel;
import t3.utils.docsview.base.content.PanelContent;
import t3.utils.docsview.types.editors.content.DocumentPanelContent;

public class DocumentEditorPanel extends EditorPanel {

    public DocumentEditorPanel(Composite parent) {
        super(parent);
    }

    @Override
    protected PanelContent createContent() {
        return new DocumentPanelContent();
    }
}
