/*
 * Prompts for a database name in a JFace input dialog and places an explanatory info panel under
 * the input. It also tags the text field and buttons with automation ids. Each override calls the
 * superclass first, because the input text and the OK and Cancel buttons exist only after the
 * superclass has built them.
 */
package t3.utils.gui;

import java.util.function.Function;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import app.eldanex.gui.InfoMessageComposite;
import t3.utils.automation.WidgetIds;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.WidgetUtils;

public class AddDatabaseDialog extends InputDialog {
    public AddDatabaseDialog(Shell parentShell, String value) {
        // With a null validator no input is rejected, so OK stays enabled even for an empty name.
        super(parentShell, "Add Database", "Database Name", value, null);
    }

    @Override
    public Control createDialogArea(Composite container) {
        Composite composite = (Composite) super.createDialogArea(container);
        InfoMessageComposite infoMessageComposite = new InfoMessageComposite(composite,
                "This will add a database node in the connection tree.\n" + "\n" + "Note that MongoDB does not provide a way " + "to create an empty database. The database is automatically created when a collection is created in it. Therefore the newly added node will disappear on refresh unless you add at least one collection to it.");
        infoMessageComposite.setLayoutData(GridDataBuilder.create().setGrabExcessSpace(true, false).setSpan(1, 1).build());
        // getText() returns the input field that super.createDialogArea has just created, so the
        // id cannot be set any earlier.
        WidgetIds.setWidgetId(getText(), "ADD_DATABASE_EDITOR");
        return composite;
    }

    @Override
    protected Point getInitialSize() {
        Shell shell = getShell();
        // The width is fixed at 600 scaled through WidgetUtils, and -1 (SWT.DEFAULT) lets the
        // height follow the content, including the long info message.
        return shell.computeSize(WidgetUtils.scale(600), -1, true);
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        super.createButtonsForButtonBar(parent);
        // Runs after the superclass has created the buttons, so getButton can resolve them by id.
        WidgetIds.setButtonIds((Function<Integer, Button>) this::getButton);
    }
}
