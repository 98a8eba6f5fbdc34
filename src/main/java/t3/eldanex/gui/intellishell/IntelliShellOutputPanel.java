package t3.eldanex.gui.intellishell;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import app.eldanex.gui.AppWindow;
import app.utils.docsview.DocsView;
import app.utils.docsview.DocsViewType;
import app.utils.docsview.ShellView;
import app.utils.uuid.DocumentSerializer;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.WidgetUtils;
import t3.utils.swt.tabs.AppTabItem;
import t3.utils.properties.AppSettings;
import t3.utils.shell.ShellOutput;
import t3.utils.shell.results.ArrayResult;
import t3.utils.shell.results.CollectionResult;

/**
 * Holds two output views: a document view for array results and a shell view for raw collection
 * results. show picks which one is visible.
 */
public class IntelliShellOutputPanel extends OutputPanelBase {

    private final DocsView outputView;
    private final ShellView shellView;
    
    /**
     * Static, so the last setting applies to views created afterwards by any panel.
     */
    static boolean allowTabs = true;
    private final boolean editable;
    private final AppTabItem tab;
    
    IntelliShellOutputPanel(Composite parent, AppWindow app, boolean editable, AppTabItem tab) {
        super(parent, 0);
        this.editable = editable;
        this.tab = tab;
        
        outputView = createOutputView(this, app);
        shellView = createShellView(this, app);
    }

    void setAllowTabs(boolean allow) {
        if (!WidgetUtils.isDisposed(outputView)) {
            outputView.setTabsAllowed(allow);
        }
        
        if (!WidgetUtils.isDisposed(shellView)) {
            shellView.setTabsAllowed(allow);
        }
        
        // Stored after the views are updated so that new views pick it up in their create methods.
        allowTabs = allow;
    }

    void showResult(ArrayResult r) {
        ShellOutput output = r.getShellOutput();

        outputView.setConnection(r.getConnection());

        // Without shell output only the connection and data are set, and earlier text, duration
        // and details stay as they were.
        if (output != null) {
            outputView.setDuration(output.getDuration());
            
            // Query info takes precedence over the shell status when both are present.
            if (output.getShellQueryInfo() != null) {
                outputView.setText(output.getShellQueryInfo().getText());
                outputView.setDetails(output.getShellQueryInfo().getDetails());
            }
            else if (output.getShellStatus() != null) {
                outputView.setText(output.getShellStatus().getText());
            }
        }
        
        outputView.setArrayField(r.getArrayField());
        
        show(outputView);
    }

    /**
     * Same steps as showResult, but applied to the shell view with documents.
     */
    void showResultRaw(CollectionResult r) {

        ShellOutput output = r.getShellOutput();

        shellView.setConnection(r.getConnection());

        if (output != null) {
            shellView.setDuration(output.getDuration());
            
            if (output.getShellQueryInfo() != null) {
                shellView.setText(output.getShellQueryInfo().getText());
                shellView.setDetails(output.getShellQueryInfo().getDetails());
            }
            else if (output.getShellStatus() != null) {
                shellView.setText(output.getShellStatus().getText());
            }
        }

        shellView.setDocuments(r.getDocuments());
        show(shellView);
    }
    
    /** Shows output that holds no documents (messages, errors, plain values) as the view's text. */
    void showText(ShellOutput output) {
        outputView.clear();
        outputView.setDuration(output.getDuration());
        outputView.setText(output.getText());
        show(outputView);
    }

    void clear() {
        outputView.clear();
        show(outputView);
    }

    DocsView getOutputView() { return outputView; }

    private DocsView createOutputView(Composite parent, AppWindow app) {
        DocsView v = new IntelliShellDocsView(this, parent, 
                DocsViewType.INTELLISHELL, app.getConnectionApp(), 
                AppSettings.getInstance().getSettings(), new DocumentSerializer(), app);
        v.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL).setGrabExcessSpace(true, true).build());
        v.setEditable(editable);
        v.setTitle("IntelliShell output");
        v.setTabsAllowed(allowTabs);
        v.setTab(tab);
        return v;
    }

    private ShellView createShellView(Composite parent, AppWindow app) {
        ShellView shellView = new IntelliShellShellView(this, parent, DocsViewType.INTELLISHELL, app.getConnectionApp(), 
                AppSettings.getInstance().getSettings(), AppSettings.getInstance().getFontSettings(), app);
        shellView.setEditable(editable);
        shellView.setTitle("IntelliShell Output");
        shellView.setTabsAllowed(allowTabs);
        return shellView;
    }


}
