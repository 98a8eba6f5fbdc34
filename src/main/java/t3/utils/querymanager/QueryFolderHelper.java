package t3.utils.querymanager;

import com.google.common.base.Strings;

import java.time.Instant;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;

import org.bson.types.ObjectId;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;

import t3.common.auth.AccountDetails;
import t3.common.auth.AuthManager;
import t3.eldanex.gui.recent.RecentFolder;
import t3.eldanex.gui.recent.ResourceRegistry;
import app.sharing.Resource;
import app.sharing.ShareRole;
import app.sharing.SharedFolder;
import app.sharing.cache.ResourceCache;
import app.sharing.cache.SharedFolderCache;
import app.ui.providers.StoredItem;
import app.explorer.nodes.ConnectionFolder;
import app.explorer.nodes.ConnectionNode;
import app.explorer.nodes.DatabaseNode;
import app.explorer.nodes.LocalResourcesFolder;
import app.explorer.nodes.TreeNode2;
import t3.utils.QueryType;
import t3.utils.gui.ContextMenuItem;
import t3.utils.gui.dialogs.InputDialog;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry2;

/**
 * Helper class for query folder and read-only lock related actions.
 */
public class QueryFolderHelper {

    /**
     * Shown both by the input validator and by the add-folder loops when the stripped name is
     * empty.
     */
    public static final String BLANK_NAME_MESSAGE = "Given folder name is blank, please enter a non-blank name.";

    /**
     * Maximum length of a query folder name.
     */
    public static final int MAX_NAME_LENGTH = 125;

    /**
     * Builds the lock or unlock menu item for a resource. It is enabled only for a logged-in user
     * whose cached resource sits in an editable shared folder. Unlocking also needs the user to be
     * the lock owner or an admin.
     */
    public static ContextMenuItem createReadOnlyMenuItem(final Menu menu,
                                                         final Resource resource,
                                                         final QueryType queryType) {
        // context menu item name
        ContextMenuItem contextMenuItem = new ContextMenuItem(menu, SWT.NONE);
        contextMenuItem.setImage(IconRegistry2.getIcon(IconKey.LockLocked));
        contextMenuItem.setText("&Set as read-only");
        // find Resource
        Resource foundResource = (Resource) Optional.ofNullable(resource)
                .map(StoredItem::getId)
                .map(ObjectId::toHexString)
                .map(ResourceCache.INSTANCE::getResource)
                .orElse(null);

        Shell shell = menu.getShell();
        // The listener is attached even when the item ends up disabled, and it receives the
        // possibly null cached resource.
        contextMenuItem.addSelectionListener(new ReadOnlyToggleListener(foundResource, shell, queryType));
        // account details
        AccountDetails accountDetails = AuthManager.INSTANCE.getAccountDetails();
        // if user not logged in or resource is null or not in a shared folder, disable context menu item
        if (foundResource == null || foundResource.getFolderId() == null || accountDetails == null) {
            contextMenuItem.setEnabled(false);
        } else {
            // check user is allowed to set query status as read-only - shared folder with editor access
            SharedFolder sharedFolder = SharedFolderCache.INSTANCE.getSharedFolder(foundResource.getFolderId());
            if (sharedFolder == null || !sharedFolder.isEditable()) {
                contextMenuItem.setEnabled(false);
            }
            // resource is locked: offer unlocking to the lock owner or an admin
            if (foundResource.getLockedBy() != null) {
                // The text and icon flip to the unlock action whenever lock info exists, even if
                // an earlier check already disabled the item.
                contextMenuItem.setText("Remove read\u2012only lock");
                contextMenuItem.setImage(IconRegistry2.getIcon(IconKey.LockUnlocked));
                // The owner match ignores case. A missing folder disables unlocking even for the
                // owner.
                if (sharedFolder == null
                        || (sharedFolder.getPermission() != ShareRole.ADMIN
                        && !foundResource.getLockedBy().getEmail().equalsIgnoreCase(accountDetails.getEmail()))) {
                    contextMenuItem.setEnabled(false);
                }
            }
        }

        return contextMenuItem;
    }

    /**
     * This method is used to get a user choice when saving a resource of a shared folder that may be read-only locked.
     * This operation supports saving current changes back to the locked resource by the lock owner or admin.
     * Other editors are asked to save changes as a new query.
     *
     * @param shell         the dialog owner (a parent for dialog box).
     * @param resource      {@link Resource} to check the read-only status of.
     * @param queryTypeName {@link QueryType}
     * @return {@link SaveAction}
     */
    public static SaveAction chooseSaveAction(Shell shell,
                                              Resource resource,
                                              QueryType queryTypeName) {
        // Decisions use the cached resource, so a resource that is not in the cache is treated as
        // unshared and saved directly.
        Resource foundResource = (Resource) Optional.ofNullable(resource)
                .map(StoredItem::getId)
                .map(ObjectId::toHexString)
                .map(ResourceCache.INSTANCE::getResource)
                .orElse(null);
        if (isNoSharedFolder(foundResource)) {
            // not shared folder. return SAVE
            return SaveAction.SAVE;
        }
        // A shared resource whose folder is missing from the cache, or which the user cannot edit,
        // is only offered a save as a new item.
        SharedFolder sharedFolder = SharedFolderCache.INSTANCE.getSharedFolder(foundResource.getFolderId());
        if (sharedFolder == null) {
            // shared folder not found. offer SAVE_AS option
            return SaveAction.SAVE_AS;
        }
        if (!sharedFolder.isEditable()) {
            // not a shared folder with editor access
            return SaveAction.SAVE_AS;
        }
        if (isUnlocked(foundResource)) {
            // resource is unlocked, return SAVE
            return SaveAction.SAVE;
        }

        // locked resource saving resource is lock owner or admin
        AccountDetails accountDetails = AuthManager.INSTANCE.getAccountDetails();
        if (accountDetails == null) {
            // user is logged out. return SAVE_AS option
            return SaveAction.SAVE_AS;
        }
        // Index 0 is "Overwrite" and index 1 is Cancel. Any result other than 0, including a
        // dismissed dialog, maps to CANCEL.
        if (isLockOwnedOrAdmin(foundResource, sharedFolder, accountDetails)) {
            // User choice to save as existing query.
            String msg = "The current " + queryTypeName + " is set as read\u2012only. The shared folder editor who set the lock and " +
                         "the shared folder managers can choose to overwrite read\u2012only " + queryTypeName.getPluralName() + " at any time.\n\n" +
                         "Would you like to overwrite the current " + queryTypeName + "?";
            int choice = MessageDialogs.openWithToggle(shell,
                                 "Save changes to " + queryTypeName,
                                 msg,
                                 MessageDialog.CONFIRM,
                                 "overwrite_locked_query",
                                 new String[]{"Overwrite", IDialogConstants.CANCEL_LABEL},
                                 0,
                                 1
            );
            // if yes return SAVE else CANCEL
            return (choice == 0) ? SaveAction.SAVE : SaveAction.CANCEL;
        }
        // other editors of a locked resource can only save as a new one
        boolean saveAsDialog = MessageDialogs.confirm(shell,
                                                    "Save changes to " + queryTypeName,
                                                    "This " + queryTypeName + " is currently set in read-only mode, and any changes can only be saved as a " +
                                                    "new " + queryTypeName + " until the lock is released by its owner or by a folder admin.\n\n" +
                                                    "Would you like to save your changes as a new " + queryTypeName + "?",
                                                    "Save as");
        return saveAsDialog ? SaveAction.SAVE_AS : SaveAction.CANCEL;
    }

    /**
     * Check whether the logged in user may change the resource.
     *
     * @param resource
     * @return true if the resource is not in a shared folder, is unlocked, or the user is the lock owner or an admin;
     * false otherwise or when no user is logged in
     */
    public static boolean isLockedForUser(final Resource resource) {
        // This branch means the resource is locked in a shared folder. Without a logged-in user it
        // returns false.
        if (!isInaccessible(resource)) {
            // locked resource in a shared folder
            AccountDetails accountDetails = AuthManager.INSTANCE.getAccountDetails();
            if (accountDetails == null) {
                return false;
            }
            // The folder comes straight from the cache without a null check. isLockOwnedOrAdmin
            // reads its role only when the user does not own the lock.
            SharedFolder sharedFolder = SharedFolderCache.INSTANCE.getSharedFolder(resource.getFolderId());
            return isLockOwnedOrAdmin(resource, sharedFolder, accountDetails);
        }
        // resource is not in a shared folder or it's unlocked
        return true;
    }

    /**
     * Precondition: the resource has lock info and a non-null account. The owner match ignores
     * case, and the folder role is read only when the names differ.
     */
    public static boolean isLockOwnedOrAdmin(final Resource resource,
                                             final SharedFolder sharedFolder,
                                             final AccountDetails accountDetails) {
        return resource.getLockedBy().getEmail().equalsIgnoreCase(accountDetails.getEmail())
               || (sharedFolder != null && sharedFolder.getPermission() == ShareRole.ADMIN);
    }

    /**
     * Checks whether the resource is free of a read-only lock.
     *
     * @param resource
     * @return true when the resource is not in a shared folder or is unlocked, else false.
     */
    public static boolean isInaccessible(final Resource resource) {
        // True means no lock applies: either there is no shared folder or there is no lock info.
        return isNoSharedFolder(resource) || isUnlocked(resource);
    }

    private static boolean isNoSharedFolder(final Resource resource) {
        return resource == null || resource.getFolderId() == null;
    }

    /**
     * Utility method checks resource is unlocked by getting lock info from the resource.
     *
     * @param resource
     * @return true when Lock info is null
     */
    static boolean isUnlocked(Resource resource) {
        // check resource is locked or unlocked
        return resource.getLockedBy() == null;
    }

    /**
     * Node types other than ConnectionFolder and DatabaseNode are ignored, and the callback is
     * never invoked for them.
     */
    public static void addQueryFolder(TreeNode2 selectedNode,
                                      final Shell shell,
                                      BiConsumer callback) {
        if (selectedNode instanceof ConnectionFolder) {
            // add Query folder
            addQueryFolder((ConnectionFolder) selectedNode, shell, callback);
        } else if (selectedNode instanceof DatabaseNode) {
            // add the new folder
            addQueryFolder((DatabaseNode) selectedNode, shell, callback);
        }
    }

    /**
     * Add new Query folder for a Database tree node
     *
     * @param databaseNode
     * @param shell
     * @param callback
     */
    public static void addQueryFolder(DatabaseNode databaseNode, final Shell shell, BiConsumer callback) {
        // Reopens the dialog until a unique, non-blank name is created or the user cancels. Cancel
        // reports false with null and leaves the loop at once.
        InputDialog dialog = new InputDialog(shell,
                                             "Add Query folder",
                                             "Please enter your query folder name",
                                             "New Folder",
                                             nameValidator(),
                                             true);
        String inputName = "";
        AtomicBoolean error = new AtomicBoolean(false);
        AtomicReference created = new AtomicReference();
        do {
            error.set(false);
            int status = dialog.open();
            if (status != Window.OK) {
                callback.accept(false, null);
                return;
            }
            // The name is stripped before the blank check, so input made only of whitespace counts
            // as empty and reprompts.
            inputName = Strings.nullToEmpty(dialog.getValue()).strip();
            if (inputName.isEmpty()) {
                // show blank message
                MessageDialogs.showError(shell, "Blank Query folder name", BLANK_NAME_MESSAGE);
            } else {
                // get the ID of the folder to which the given node belong to
                // will be treated like a root or non-root node
                UUID rootId;
                // A folder node is itself the parent. For any other node, its parent folder
                // becomes the parent.
                if (databaseNode.getResource().getMetadata().isFolder()) {
                    rootId = UUID.fromString(databaseNode.getResource().getMetadata().getResourceId());
                } else {
                    rootId = UUID.fromString(databaseNode.getResource().getMetadata().getParentId());
                }
                // A duplicate name, signalled by a null folder, sets error and loops again. A
                // failed placeOnTree still returns the folder, so it counts as success.
                createFolderIfUnique(rootId, inputName, shell, (accepted, folder) -> {
                    error.set(folder == null);
                    created.set(folder);
                });
            }
        } while (inputName.isEmpty() || error.get());
        callback.accept(!error.get(), (RecentFolder) created.get());
    }

    /**
     * Add new Query folder for a Connection node.
     *
     * @param folder for which user perform add query folder action.
     * @param shell
     * @param callback
     */
    public static void addQueryFolder(ConnectionFolder folder, final Shell shell, BiConsumer callback) {
        InputDialog dialog = new InputDialog(shell,
                                             "Add Query folder",
                                             "Please enter your query folder name",
                                             "New Folder",
                                             nameValidator(),
                                             true);
        String inputName = "";
        AtomicBoolean error = new AtomicBoolean(false);
        AtomicReference created = new AtomicReference();
        do {
            error.set(false);
            int status = dialog.open();
            if (status != Window.OK) {
                callback.accept(false, null);
                return;
            }
            inputName = Strings.nullToEmpty(dialog.getValue()).strip();
            if (inputName.isEmpty()) {
                // show blank message
                MessageDialogs.showError(shell, "Blank Query folder name", BLANK_NAME_MESSAGE);
            } else {
                // get the ID of the folder to which the given node belong to
                // will be treated like a root or non-root node
                UUID rootId = null;
                // Only these two folder kinds set a parent. Any other kind passes a null rootId.
                if (folder instanceof LocalResourcesFolder) {
                    // this is a root node
                    rootId = ResourceRegistry.getRootId();
                } else if (folder instanceof ConnectionNode) {
                    // this is a non-root node, with non-local tree node
                    rootId = ResourceRegistry.getNodeFor(((ConnectionNode) folder).getSharedFolder()).getUuid();
                }
                createFolderIfUnique(rootId, inputName, shell, (accepted, result) -> {
                    error.set(result == null);
                    created.set(result);
                });
            }
        } while (inputName.isEmpty() || error.get());
        callback.accept(!error.get(), (RecentFolder) created.get());
    }

    /**
     * @return {@link IInputValidator}
     */
    public static IInputValidator nameValidator() {
        // Returns null when the name is valid. Length is measured after trimming, so 126 non-space
        // characters are rejected but padding is not counted.
        return newText -> {
            String value = newText.trim();
            if (value.isEmpty()) {
                return BLANK_NAME_MESSAGE;
            } else if (value.length() > MAX_NAME_LENGTH) {
                return formatTooLongMessage("folder");
            }
            return null;
        };
    }

    public static String formatTooLongMessage(String nodeType) {
        return String.format("Given %s name exceeds maximum limit of %d characters", nodeType, MAX_NAME_LENGTH);
    }

    private static void createFolderIfUnique(UUID rootId, String inputName, Shell shell, BiConsumer callback) {
        var children = ResourceRegistry.projectStore.getChildren(rootId);
        // Uniqueness ignores case among the siblings under the same parent, so "Reports" clashes
        // with "reports".
        boolean duplicate = children.stream().anyMatch(folder -> folder.getName().equalsIgnoreCase(inputName));
        if (duplicate) {
            MessageDialogs.showError(shell, "Duplicate folder name",
                            "Given folder name already exists, please enter a different name for the folder.");
            callback.accept(false, null);
        } else {
            // create new folder
            RecentFolder createdFolder = new RecentFolder(inputName, Instant.now());
            createdFolder.setParentId(rootId);
            // add the folder, then report the result to the callback
            boolean created = ResourceRegistry.placeOnTree(createdFolder, false);
            callback.accept(created, createdFolder);
        }
    }
}
