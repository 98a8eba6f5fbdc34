/*
 * Gathers an IntelliShell editor's output in one panel: outputView for cleared output, shellView
 * for what a script returned, and a read-only text area, made by buildDocsContent, for the text
 * the script printed. The result methods fill shellView from a ShellOutput (connection, duration,
 * query text or status, printed text) and then call show on it, while clear and reset switch back
 * to outputView. The printed text is kept in a field as well as in the StyledText, so
 * buildDocsContent can fill the area whenever it is made.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;

import app.eldanex.gui.AppWindow;
import app.utils.docsview.DocsView;
import app.utils.docsview.DocsViewModel;
import app.utils.docsview.DocsViewType;
import app.utils.uuid.DocumentSerializer;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.WidgetUtils;
import t3.utils.swt.tabs.AppTabItem;
import t3.utils.properties.AppSettings;
import t3.utils.settings.ViewSettings;
import t3.utils.shell.ShellOutput;
import t3.utils.shell.results.ArrayResult;
import t3.utils.shell.results.CollectionResult;

/**
 * Holds two output views: a document view, empty until a script runs, and a shell view for what a
 * script printed: the documents of its last array or collection result, and the whole printed
 * text below them. show picks which one is visible.
 */
public class IntelliShellOutputPanel extends OutputPanelBase {

    private final DocsView outputView;
    private final ShellDocsView shellView;
    /** The text the last script printed, below the shell view's documents; built after the view. */
    private StyledText printedText;
    /**
     * Holds the stripped text and is never null, since it starts as "" and setPrinted maps null to
     * "".
     */
    private String printed = "";
    
    /**
     * Static, so a tab setting chosen in one panel becomes the default for views created by any
     * later panel.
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
        
        allowTabs = allow;
    }

    /**
     * Query info takes precedence: its text and details are set, and the status text is used only
     * when there is no query info. When output is null, the earlier duration, text and printed
     * text are left as they were.
     */
    void showResult(ArrayResult r) {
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
            setPrinted(output.getText());
        }
        
        shellView.setArrayField(r.getArrayField());
        
        show(shellView);
    }

    /**
     * Follows the same steps as showResult, but the documents come from the collection result
     * instead of an array field.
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

        if (output != null) setPrinted(output.getText());
        shellView.setDocuments(r.getDocuments());
        show(shellView);
    }
    
    /** Shows output that holds no documents (messages, errors, plain values) as printed text. */
    void showText(ShellOutput output) {
        // The view is cleared and its text blanked first, so documents and query text from an
        // earlier result do not stay beside the new printed text. Unlike the result methods, this
        // one does not check output for null.
        shellView.clear();
        shellView.setText("");
        shellView.setDuration(output.getDuration());
        setPrinted(output.getText());
        show(shellView);
    }

    private void setPrinted(String text) {
        // Surrounding whitespace is stripped, so "\n42\n" shows as "42". The field is always
        // updated, and the text area only when WidgetUtils.isDisposed does not report it;
        // buildDocsContent copies the field into the area when it is made.
        printed = text == null ? "" : text.strip();
        if (!WidgetUtils.isDisposed(printedText)) printedText.setText(printed);
    }

    /** Builds the area below the shell view's documents: the text the script printed. */
    void buildDocsContent(Composite composite) {
        printedText = new StyledText(composite, SWT.MULTI | SWT.READ_ONLY | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        // The area fills the width but takes no extra height, with a height hint of 120 pixels.
        printedText.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL).setGrabExcessSpace(true, false).hint(SWT.DEFAULT, 120).build());
        printedText.setFont(JFaceResources.getTextFont());
        printedText.setText(printed);
    }

    void clear() {
        // Only the document view is cleared before switching to it; the printed text stays, unlike
        // in reset.
        outputView.clear();
        show(outputView);
    }

    /** Empties the output (its Clear Output item). */
    void reset() {
        setPrinted("");
        clear();
    }

    /** Shows the query code view with the code of the statement at the editor's caret. */
    void showTab(QueryTabController controller) {
        // refresh runs before show, so the view is updated before it becomes visible.
        controller.refresh();
        show(controller.widget);
    }

    DocsView getOutputView() { return outputView; }

    private DocsView createOutputView(Composite parent, AppWindow app) {
        DocsView v = new IntelliShellDocsView(this, parent, 
                DocsViewType.INTELLISHELL, app.getConnectionApp(), 
                AppSettings.getInstance().getSettings(), new DocumentSerializer(), app);
        v.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL).setGrabExcessSpace(true, true).build());
        // The editable and tab settings are applied at creation; setAllowTabs later changes the
        // tab setting on both views.
        v.setEditable(editable);
        v.setTitle("IntelliShell output");
        v.setTabsAllowed(allowTabs);
        v.setTab(tab);
        return v;
    }

    private ShellDocsView createShellView(Composite parent, AppWindow app) {
        AppSettings settings = AppSettings.getInstance();
        // The shell view takes its results view mode from the application settings at creation
        // time.
        ShellDocsView shellView = new ShellDocsView(this, parent, DocsViewModel.DEFAULT, new ViewSettings(settings),
                settings.getResultsViewMode(), null, app);
        shellView.setTitle("IntelliShell Output");
        shellView.setTabsAllowed(allowTabs);
        return shellView;
    }
}
