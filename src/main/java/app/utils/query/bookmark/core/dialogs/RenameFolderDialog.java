package app.utils.query.bookmark.core.dialogs;

import org.eclipse.swt.widgets.Shell;

import t3.eldanex.gui.recent.Bookmark;
import t3.eldanex.gui.recent.RecentFolder;
import t3.eldanex.gui.recent.ResourceRegistry;
import t3.utils.gui.dialogs.InputDialog;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.querymanager.QueryFolderHelper;

/**
 * Asks for a new name of a query folder and writes it through the project store. A name another
 * folder under the same parent already has (ignoring case) is refused and asked for again.
 */
public class RenameFolderDialog extends InputDialog {

    private final RecentFolder folder;

    public RenameFolderDialog(Shell parentShell, Object folder) {
        super(parentShell, "Rename folder", "Type the new name for the folder", ((RecentFolder) folder).getName(),
                QueryFolderHelper.nameValidator());
        this.folder = (RecentFolder) folder;
    }

    @Override
    protected void okPressed() {
        final String name = getValue().trim();
        final boolean taken = ResourceRegistry.projectStore.getChildren(folder.getParentUuid()).stream()
                .filter(sibling -> !sibling.getUuid().equals(folder.getUuid()))
                .map(Bookmark::getName)
                .anyMatch(name::equalsIgnoreCase);
        if (taken) {
            MessageDialogs.showError(getShell(), "Duplicate folder name",
                    "Given folder name already exists, please enter a different name for the folder.");
            return;
        }
        final RecentFolder renamed = (RecentFolder) folder.detachedCopy();
        renamed.setName(name);
        if (!ResourceRegistry.projectStore.updateResource(folder, renamed).isSaved()) {
            MessageDialogs.showError(getShell(), "Renaming Folder Failed",
                    "The folder \"" + folder.getName() + "\" could not be renamed.");
            return;
        }
        super.okPressed();
    }
}
