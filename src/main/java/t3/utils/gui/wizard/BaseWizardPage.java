package t3.utils.gui.wizard;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.WidgetUtils;

/**
 * A page of the application's wizards. The page's composite is laid out by getLayoutBuilder and
 * filled by the page; pages name that step createPageContent, createContent or buildLayout,
 * and each of these defaults to the next, so whichever one a page overrides fills it.
 */
public abstract class BaseWizardPage extends WizardPage {

    protected BaseWizardPage(String name) {
        super(name);
    }

    @Override
    public void createControl(Composite parent) {
        Composite page = new Composite(parent, SWT.NONE);
        page.setLayout(getLayoutBuilder().build());
        createPageContent(page);
        setControl(page);
    }

    /** The layout of the page's composite. */
    protected LayoutBuilder getLayoutBuilder() {
        return LayoutBuilder.createDefault();
    }

    protected void createPageContent(Composite parent) {
        createContent(parent);
    }

    protected void createContent(Composite parent) {
        buildLayout(parent);
    }

    protected void buildLayout(Composite parent) {
        throw new IllegalStateException("Wizard page " + getName() + " creates no content");
    }

    /**
     * The page's own title and description over its content, for pages whose wizard shows no
     * title area; a line separates them from the content.
     */
    protected void createPageHeader(Composite parent, String title, String description) {
        Composite header = new Composite(parent, SWT.NONE);
        header.setLayout(LayoutBuilder.create().extendedMargins(15, 15, 10, 10).build());
        header.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        WidgetUtils.styleHeader(header);
        Label titleLabel = new Label(header, SWT.NONE);
        titleLabel.setText(title == null ? "" : title);
        titleLabel.setFont(JFaceResources.getBannerFont());
        new Label(header, SWT.WRAP).setText(description == null ? "" : description);
        createFooter(parent);
    }

    /** A line under the page's content that separates it from the wizard's buttons. */
    protected void createFooter(Composite parent) {
        WidgetUtils.createSeparator(parent);
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible) {
            onPageShown();
        }
    }

    /** Called each time the page is shown; true when it is ready. */
    public boolean onPageShown() {
        return true;
    }

    /** Reads the page's values from its model again. */
    public void refresh() {
        if (getControl() != null && !getControl().isDisposed()) {
            ((Composite) getControl()).layout(true, true);
        }
    }

    /** Shows the error in the wizard's title area. */
    protected void showError(String message) {
        setErrorMessage(message);
    }

    /** Whether the page shows an error about the user's choice. */
    protected boolean hasSelection() {
        return getErrorMessage() != null;
    }

    /** Takes the error about the user's previous choice away. */
    protected void clearSelection() {
        setErrorMessage(null);
    }

    public boolean performCancel() {
        return true;
    }
}
