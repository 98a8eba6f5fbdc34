package t3.utils.gui.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

import t3.utils.LicenseChecker;
import t3.utils.Resources2;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.WidgetUtils;

/**
 * Greets the user on the first start and points to the tutorials of the main tools.
 */
public class WelcomeDialog extends BaseDialog {

    public WelcomeDialog(Shell parent) {
        super(parent, false);
        setDialogTitle("Welcome to " + LicenseChecker.getProductName());
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(LayoutBuilder.create().setMargins(15, 15).setSpacing(5, 10).build());
        Label intro = new Label(area, SWT.WRAP);
        intro.setText("Connect to a MongoDB server with the Connect button of the toolbar, then open a collection "
                + "from the connection tree. These tutorials show the main tools:");
        GridData data = new GridData(SWT.FILL, SWT.TOP, true, false);
        data.widthHint = WidgetUtils.scaleWidth(420);
        intro.setLayoutData(data);
        addTutorial(area, Resources2.TUTORIAL_COLLECTION, "The Collection Tab");
        addTutorial(area, Resources2.TUTORIAL_INTELLISHELL, "IntelliShell");
        addTutorial(area, Resources2.TUTORIAL_AGGREGATION, "The Aggregation Editor");
        addTutorial(area, Resources2.SQL_TUTORIAL, "SQL Query");
        return area;
    }

    private static void addTutorial(Composite parent, Resources2 page, String title) {
        Link link = new Link(parent, SWT.NONE);
        link.setText("<a href=\"" + page.withSource("welcome-dialog").getUrl() + "\">" + title + "</a>");
        WidgetUtils.enableLinks(link);
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, "Get Started", true);
    }
}
