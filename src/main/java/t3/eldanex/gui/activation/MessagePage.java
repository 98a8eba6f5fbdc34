package t3.eldanex.gui.activation;

import javax.annotation.Nonnull;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

/**
 * A finish page: a heading and a text about how the activation ended, which it sets when shown.
 */
abstract class MessagePage extends WizardPageBase {
    private Label heading;
    private Link text;
    Composite extras;

    MessagePage(String pageName) {
        super(pageName);
    }

    abstract String heading();

    abstract String text();

    @Override
    void buildContent(Composite parent) {
        Composite content = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 30;
        layout.marginHeight = 30;
        layout.verticalSpacing = 15;
        content.setLayout(layout);
        content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        heading = new Label(content, SWT.WRAP);
        heading.setFont(getTitleFont());
        heading.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        text = new Link(content, SWT.WRAP);
        text.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        text.addListener(SWT.Selection, event -> org.eclipse.swt.program.Program.launch(event.text));
        extras = new Composite(content, SWT.NONE);
        extras.setLayout(new GridLayout(1, false));
        extras.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        refresh();
        applyBackground(content);
    }

    @Override
    public void refresh() {
        if (heading != null && !heading.isDisposed()) {
            heading.setText(heading());
            text.setText(text());
            heading.getParent().layout(true, true);
        }
    }

    @Nonnull
    @Override
    public PageType getPageType() {
        return PageType.Finish;
    }

    @Override
    public IWizardPage getNextPage() {
        return null;
    }
}
