package app.utils.query.bookmark.core.dialogs;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.utils.query.bookmark.core.BookmarkResult;
import t3.eldanex.gui.recent.Bookmark;
import t3.eldanex.gui.recent.ResourceRegistry;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.querymanager.QueryFolderHelper;
import t3.utils.saved.ui.dialogs.SaveResult;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;

/**
 * Edits a saved query: its name and its text, or deletes it. OK writes the edit through the
 * registry of the query's kind; the outcome is read back with getResult. A deletion closes the
 * dialog as cancelled, with wasDeleted set.
 */
public class BookmarkEditDialog extends Dialog {

    private static final int DELETE_ID = IDialogConstants.CLIENT_ID + 1;

    private final Bookmark bookmark;
    private Text nameText;
    private Text queryText;
    private BookmarkResult result = BookmarkResult.BOOKMARK_NOT_SAVED;
    private boolean deleted;

    public BookmarkEditDialog(Shell parentShell, Object bookmark) {
        super(parentShell);
        this.bookmark = (Bookmark) bookmark;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("Edit " + StringUtils.defaultString(bookmark.getName()));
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
        nameText.setText(StringUtils.defaultString(bookmark.getName()));
        nameText.setLayoutData(GridDataBuilder.create().grab(true, false).align(SWT.FILL, SWT.CENTER).build());

        final Label queryLabel = new Label(area, SWT.NONE);
        queryLabel.setText("Query:");
        queryLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
        queryText = new Text(area, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
        queryText.setText(StringUtils.defaultString(bookmark.getText()));
        queryText.setLayoutData(GridDataBuilder.create().grab(true, true).align(SWT.FILL, SWT.FILL).hint(450, 200).build());
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, DELETE_ID, "&Delete", false);
        super.createButtonsForButtonBar(parent);
    }

    @Override
    protected void buttonPressed(int buttonId) {
        if (buttonId == DELETE_ID) {
            delete();
        } else {
            super.buttonPressed(buttonId);
        }
    }

    /** The name must be non-blank and not longer than the query manager allows. */
    private String validateName(String name) {
        final String value = name.trim();
        if (value.isEmpty()) {
            return "Given name is blank, please enter a non-blank name.";
        }
        if (value.length() > QueryFolderHelper.MAX_NAME_LENGTH) {
            return QueryFolderHelper.formatTooLongMessage("query");
        }
        return null;
    }

    @Override
    protected void okPressed() {
        final String error = validateName(nameText.getText());
        if (error != null) {
            MessageDialogs.showError(getShell(), "Invalid name", error);
            return;
        }
        final Bookmark edited = bookmark.detachedCopy();
        edited.setName(nameText.getText().trim());
        edited.setText(queryText.getText());
        final SaveResult saved = registry().updateResource(bookmark, edited);
        if (!saved.isSaved()) {
            MessageDialogs.showError(getShell(), "Saving Failed", String.format("\"%s\" could not be saved.", edited.getName()));
            return;
        }
        result = BookmarkResult.of(saved);
        super.okPressed();
    }

    private void delete() {
        if (!MessageDialogs.confirm(getShell(), "Delete", String.format("Do you want to delete \"%s\"?", bookmark.getName()))) {
            return;
        }
        // Removing a query from the registry is writing its kind's store without it.
        deleted = ResourceRegistry.saveAll(List.of(bookmark.getResource()));
        if (!deleted) {
            MessageDialogs.showError(getShell(), "Deleting Failed", String.format("\"%s\" could not be deleted.", bookmark.getName()));
            return;
        }
        setReturnCode(CANCEL);
        close();
    }

    /** The registry the query is kept in, else the one of its kind. */
    private ResourceRegistry registry() {
        if (bookmark.getRegistry() != null) {
            return bookmark.getRegistry();
        }
        return ResourceRegistry.forKind(bookmark.getResource().getMetadata().getSpecificType());
    }

    /** The outcome of the edit; BOOKMARK_NOT_SAVED unless OK wrote it. */
    public BookmarkResult getResult() {
        return result;
    }

    public boolean wasDeleted() {
        return deleted;
    }
}
