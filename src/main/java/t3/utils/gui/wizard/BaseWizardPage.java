package t3.utils.gui.wizard;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

import t3.utils.gui.FontCache;
import t3.utils.gui.FontKey;
import t3.utils.swt.GridDataBuilder;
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
     * The page's own title and description at its top, for wizards whose dialog shows no title
     * area of its own (the same header as the connection-tree selection dialog's).
     */
    protected Control createPageHeader(Composite parent, String title, String description) {
        final Composite headerComposite = new Composite(parent, SWT.NONE);
        headerComposite.setLayout(LayoutBuilder.create().numColumns(1).margins(0, 0).extendedMargins(0, 0, 0, 9).spacing(0, 0).build());
        headerComposite.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL).setGrabExcessSpace(true, false).build());
        final Composite textComposite = new Composite(headerComposite, SWT.NONE);
        textComposite.setLayout(LayoutBuilder.create().numColumns(1).extendedMargins(14, 14, 16, 15).spacing(0, 3).build());
        textComposite.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL).setGrabExcessSpace(true, false).build());
        final Label titleLabel = new Label(textComposite, SWT.LEFT);
        titleLabel.setFont(FontCache.getFont(FontKey.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));
        titleLabel.setText(title);
        titleLabel.setLayoutData(GridDataBuilder.create().setGrabExcessSpace(true, false).build());
        final CLabel descriptionLabel = new CLabel(textComposite, SWT.NONE);
        descriptionLabel.setFont(FontCache.getFont(FontKey.DIALOG_TITLE_DESCRIPTION_FONT, Display.getDefault()));
        descriptionLabel.setText(description);
        descriptionLabel.setLayoutData(GridDataBuilder.create().setGrabExcessSpace(true, false).build());
        WidgetUtils.styleHeader(headerComposite);
        return headerComposite;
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
