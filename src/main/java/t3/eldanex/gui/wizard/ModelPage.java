package t3.eldanex.gui.wizard;

import com.google.common.base.Preconditions;

import java.io.Serializable;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

import t3.utils.gui.wizard.TableViewOwner;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;

/**
 * The actual page which corresponds to a page view and (optionally) a page state. The page view is set when created, and the state is set each time the
 * pages change.
 *
 */
class ModelPage extends TableViewOwner {
    final PageFactory pageFactory;

    /**
     * The copy of the model for this page, usually used to determine which page will come next.
     */
    public Serializable data = null;
    /**
     * The state according to the current model state.
     */
    public WizardState state = null;

    /**
     * This is the visible part, containing a SWT component.
     */
    public WizardPage view = null;
    final WizardModel model;

    /**
     * Instances of this class are managed by the <code>WizardModel</code>.
     *
     * @param model The <code>WizardModel</code> this page should be bound to.
     * @param pageFactory The factory to be used to create the corresponding page.
     */
    ModelPage(WizardModel model, PageFactory pageFactory) {
        // The title stays empty until the view exists; getTitle then asks the view.
        super("" /*empty title*/);
        this.model = model;
        Preconditions.checkNotNull(pageFactory);
        this.pageFactory = pageFactory;
    }

    @Override
    public void createPageContent(Composite parent) {
        Composite host = new Composite(parent, SWT.NONE);
        host.setLayout(LayoutBuilder.create().numColumns(1).build());
        host.setLayoutData(GridDataBuilder.createFilled()
            .setAlignment(SWT.FILL, SWT.FILL)
            .setGrabExcessSpace(true, true)
            .build());

        this.view = this.pageFactory.create(this.model.context, host, this.model.callbacks);
        this.setTitle(this.view.getTitle());
        host.layout(true, true);
        this.setControl(host);
    }

    @Override
    public void setVisible(boolean visible) {
        // The view is null until createPageContent runs, so pages not yet built report nothing to
        // the model.
        if (this.view != null) {
            if (visible) {
                // Deferred so the show runs after the visibility change and after the hidden page
                // has saved its data.
                Display.getDefault().asyncExec(() -> model.onPageShown(this));
            } else {
                model.onPageHidden(this);
            }
        }
        super.setVisible(visible);
    }

    @Override
    public String getTitle() {
        return this.view != null ? this.view.getTitle() : super.getTitle();
    }

    /**
     * Always complete. Next and Finish are governed by getNextPage and canFinish instead.
     */
    @Override
    public boolean isPageComplete() {
        return true;
    }

    @Override
    public IWizardPage getPreviousPage() {
        return this.model.getPreviousPage(this);
    }

    @Override
    public IWizardPage getNextPage() {
        return this.model.getNextPage(this);
    }

    @Override
    public String toString() {
        return "" + this.pageFactory;
    }
}
