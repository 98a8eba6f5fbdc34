package app.eldanex.gui.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.sharing.Resource;
import app.sharing.ResourceType;
import t3.eldanex.gui.recent.Bookmark;
import t3.eldanex.gui.recent.ResourceRegistry;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.querymanager.QueryFolderHelper;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;

/**
 * Creates a saved query in a folder of the user's resources: its name and its text. OK stores it
 * in the folder (shared with the folder's team when the folder is shared); the dialog stays open
 * when the name is not valid or the query could not be stored.
 */
public class NewQueryDialog extends Dialog {

    private final Resource folder;
    private Text nameText;
    private Text queryText;

    public NewQueryDialog(Shell parentShell, Resource folder) {
        super(parentShell);
        this.folder = folder;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("New Query");
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        final Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(LayoutBuilder.create().numColumns(2).margins(10, 10).build());

        new Label(area, SWT.NONE).setText("Name:");
        nameText = new Text(area, SWT.BORDER);
        nameText.setLayoutData(GridDataBuilder.create().grab(true, false).align(SWT.FILL, SWT.CENTER).build());

        final Label queryLabel = new Label(area, SWT.NONE);
        queryLabel.setText("Query:");
        queryLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
        queryText = new Text(area, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
        queryText.setLayoutData(GridDataBuilder.create().grab(true, true).align(SWT.FILL, SWT.FILL).hint(450, 200).build());
        return area;
    }

    @Override
    protected void okPressed() {
        final String name = nameText.getText().trim();
        if (name.isEmpty()) {
            MessageDialogs.showError(getShell(), "Invalid name", "Given name is blank, please enter a non-blank name.");
            return;
        }
        if (name.length() > QueryFolderHelper.MAX_NAME_LENGTH) {
            MessageDialogs.showError(getShell(), "Invalid name", QueryFolderHelper.formatTooLongMessage("query"));
            return;
        }
        final Bookmark query = new Bookmark(name, queryText.getText(), ResourceType.QUERY.getSpecificTypeString());
        query.setParentUuid(folder.getUuid());
        if (!ResourceRegistry.placeOnTree(query, true)) {
            MessageDialogs.showError(getShell(), "Saving Failed", String.format("\"%s\" could not be saved.", name));
            return;
        }
        super.okPressed();
    }
}
