package app.history.preview;

import org.eclipse.swt.widgets.Composite;

import app.eldanex.gui.ConnectionApi;
import app.utils.docsview.DocsView;
import app.utils.docsview.DocsViewMode;
import t3.utils.properties.AppSettings.EditorSettings;
import t3.utils.settings.ViewSettings;

/**
 * Read-only documents view of what a Delete action captured, shown in the action preview in the
 * results view the user chose in the settings.
 */
class PreviewDocsView extends DocsView {

    final ActionPreviewPanel panel;

    PreviewDocsView(ActionPreviewPanel panel, Composite parent, DocsViewMode mode, ConnectionApi app, EditorSettings editorSettings,
            ViewSettings viewSettings) {
        super(parent, null, app.getDocsView(), app.getEvaluationContext());
        this.panel = panel;
        // Captured documents are history, not the collection: nothing in them can be edited.
        setEditable(false);
        setEmbedded(true);
        setTabsAllowed(false);
        showAs(viewSettings.getResultsViewMode());
    }
}
