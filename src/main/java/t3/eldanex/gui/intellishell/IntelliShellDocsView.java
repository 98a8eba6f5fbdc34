package t3.eldanex.gui.intellishell;

import org.eclipse.swt.widgets.Composite;

import app.eldanex.gui.AppWindow;
import app.utils.docsview.DocsView;
import app.utils.docsview.DocsViewType;
import app.utils.uuid.DocumentSerializer;
import eldanex.mongodb.app.ConnectionController;
import t3.utils.properties.AppSettings;

/**
 * The documents view of the IntelliShell output: the documents a command returned, paged and
 * edited through the application's documents controller, first shown in the results view mode
 * the settings name.
 */
class IntelliShellDocsView extends DocsView {

    IntelliShellDocsView(IntelliShellOutputPanel panel, Composite parent, DocsViewType type, ConnectionController controller,
                         AppSettings settings, DocumentSerializer serializer, AppWindow window) {
        super(parent, type, controller.getDocsView(), serializer);
        showAs(settings.getResultsViewMode());
    }
}
