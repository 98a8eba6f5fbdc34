package app.eldanex.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Label;
import org.pmw.tinylog.Logger;

import t3.utils.layout.BaseTabDescriptor;
import t3.utils.layout.StateStore;
import t3.utils.swt.tabs.TabContentComposite;

/**
 * Stands in a restored tab whose content could not be rebuilt from the saved state (an unknown
 * or damaged descriptor), so the rest of the session still restores and the user sees why this
 * tab is empty. It keeps the descriptor, so saving the session again does not lose it.
 */
public class RestoreFailedPanel extends TabContentComposite {

    private final BaseTabDescriptor descriptor;

    private RestoreFailedPanel(CTabFolder parent, BaseTabDescriptor descriptor, String title) {
        super(parent, SWT.NONE);
        this.descriptor = descriptor;
        setLayout(new GridLayout(1, false));
        Label message = new Label(this, SWT.WRAP);
        message.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        message.setText("The content of this tab could not be restored from the last session.");
        setTitle(title);
    }

    public static RestoreFailedPanel create(CTabFolder parent, BaseTabDescriptor descriptor, StateStore store) {
        Object text = store.get("text");
        Logger.warn("Could not restore the tab \"{0}\" ({1})", text,
                descriptor == null ? "no descriptor" : descriptor.getType());
        return new RestoreFailedPanel(parent, descriptor, text == null ? "" : text.toString());
    }

    @Override
    public BaseTabDescriptor getStateDescriptor() {
        return descriptor;
    }
}
