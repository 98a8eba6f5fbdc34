package t3.eldanex.gui.wizard;

import org.eclipse.swt.widgets.Composite;

/**
 * A class responsible for creating a view corresponding to a certain state.
 *
 */
@FunctionalInterface
public interface PageFactory {
    /**
     * Called once per page when its content is first created, with the model's context and
     * callbacks.
     */
    WizardPage create(Object context, Composite parent, WizardCallbacks callbacks);
}
