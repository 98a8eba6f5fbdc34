package t3.eldanex.gui.intellishell;

import org.eclipse.swt.widgets.Composite;

import app.eldanex.gui.AppWindow;
import app.utils.docsview.DocsViewType;
import app.utils.docsview.ShellView;
import eldanex.mongodb.app.ConnectionController;
import t3.utils.properties.AppSettings;

/**
 * The shell view of the IntelliShell output, for the documents of a raw collection result, first
 * shown in the results view mode the settings name.
 */
class IntelliShellShellView extends ShellView {

    IntelliShellShellView(IntelliShellOutputPanel panel, Composite parent, DocsViewType type, ConnectionController controller,
                          AppSettings settings, AppSettings.EditorSettings fontSettings, AppWindow window) {
        super(parent, type, controller.getDocsView(), null);
        showAs(settings.getResultsViewMode());
    }
}
