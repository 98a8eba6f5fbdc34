package t3.eldanex.gui.quickstart;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import app.eldanex.gui.AppWindow;
import t3.utils.layout.BaseTabDescriptor;
import t3.utils.layout.StateStore;

/**
 * The welcome tab without the embedded browser: a greeting and links to the first steps (connect,
 * the query manager, the tasks). It stands in for the quickstart page when that is turned off or
 * cannot be shown, and is restored with the session.
 */
public class ClassicWelcomeTab extends WelcomeTabBase {

    private final Link connectLink;

    protected ClassicWelcomeTab(Composite parent) {
        super(parent, SWT.NONE);
        setLayout(new GridLayout(1, false));
        final Label title = new Label(this, SWT.WRAP);
        title.setText("Welcome! Connect to a MongoDB server to browse, query and edit its data.");
        title.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        connectLink = new Link(this, SWT.NONE);
        connectLink.setText("<a>Open the Connection Manager</a> to add your first connection.");
        connectLink.addListener(SWT.Selection, e -> AppWindow.getInstance().getConnectionApp().connectWithNewAllowed());
        final Link queriesLink = new Link(this, SWT.NONE);
        queriesLink.setText("<a>Open the Query Manager</a> to find your saved queries and history.");
        queriesLink.addListener(SWT.Selection, e -> AppWindow.getInstance().openQueryManager());
        final Link tasksLink = new Link(this, SWT.NONE);
        tasksLink.setText("<a>Manage tasks</a> to run saved imports and exports again.");
        tasksLink.addListener(SWT.Selection, e -> AppWindow.getInstance().openTasks());
    }

    /** Rebuilds the tab of a restored session in the parent the store names. */
    ClassicWelcomeTab(BasicWelcomeTab descriptor, StateStore context) {
        this((Composite) context.get("parent"));
    }

    public static ClassicWelcomeTab create(Composite parent) {
        return new ClassicWelcomeTab(parent);
    }

    @Override
    public BaseTabDescriptor getStateDescriptor() {
        return new BasicWelcomeTab();
    }

    @Override
    public boolean setFocus() {
        // Asked also while the window is being disposed, after the link is gone.
        return !connectLink.isDisposed() && connectLink.setFocus();
    }
}
