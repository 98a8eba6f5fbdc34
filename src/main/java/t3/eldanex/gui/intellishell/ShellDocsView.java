/*
 * Column-menu documents view for the IntelliShell output panel that builds its content through the
 * panel and refreshes the AppWindow tree on export.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.swt.widgets.Composite;

import app.eldanex.gui.AppWindow;
import t3.utils.EvaluationContext;
import app.utils.docsview.ColumnMenu;
import app.utils.docsview.DocsViewModel;
import dbtool.utils.export.ExportScope;
import t3.utils.settings.ViewSettings;
import t3.utils.ad.enums.ViewType;

class ShellDocsView extends ColumnMenu {
    final AppWindow connectionPicker;
    final IntelliShellOutputPanel owner;

    ShellDocsView(IntelliShellOutputPanel outputpanel, Composite composite, DocsViewModel docsviewmodel, ViewSettings viewsettings, ViewType viewtype, EvaluationContext compilecontext, AppWindow connectionpicker) {
        super(composite, docsviewmodel, viewsettings, viewtype, compilecontext);
        owner = outputpanel;
        connectionPicker = connectionpicker;
    }

    @Override
    public void onExport(ExportScope exportscope) {
        // The export scope is ignored; the only effect here is refreshing the connection tree.
        connectionPicker.refreshTree();
    }

    @Override
    protected void buildContent(Composite composite) {
        // Content comes from the output panel rather than this class, so layout changes belong in
        // buildDocsContent.
        owner.buildDocsContent(composite);
    }
}
