/*
 * Toggles the team-sharing lock of one resource when selected. An unlocked resource first needs
 * confirmation in a rememberable dialog and is then locked; any other resource is released without
 * asking. Each server call runs through CompletableFuture.supplyAsync, and its boolean outcome
 * becomes a success or error notification on the shell, shown through WidgetUtils.syncExec.
 */
package t3.utils.querymanager;

import java.util.concurrent.CompletableFuture;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;

import app.sharing.Resource;
import t3.k.sharing.TeamSharingApi;
import t3.utils.QueryType;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.dialogs.notifications.DialogHelper;
import t3.utils.gui.dialogs.notifications.DialogType;
import t3.utils.swt.WidgetUtils;

/**
 * Sets or removes the read-only lock of a query on SWT selection events.
 */
class ReadOnlyToggleListener extends SelectionAdapter
{
    final Resource resource;
    final Shell shell;
    final QueryType queryType;

    ReadOnlyToggleListener(Resource resource, Shell shell, QueryType queryType)
    {
        this.resource = resource;
        this.shell = shell;
        this.queryType = queryType;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        // Without a resource the selection is ignored.
        if(resource == null)
            return;

        // QueryFolderHelper decides the direction: unlocked means lock, anything else means
        // release.
        if(QueryFolderHelper.isUnlocked(resource))
        {
            int mbReturn = MessageDialogs.showRememberableDialog(shell
                , "Save " + queryType + " as read-only"
                , queryType.getDisplayName()
                    + " set as read-only can only be edited by you and by the managers of your team folder. You can "
                    + "remove the read-only state at any time through the Query Manager or through the Save "
                    + queryType + " menu.\n\nWould you like to continue?"
                , 5
                , "set_query_readonly"
                , new String[] {"Set as read-only", IDialogConstants.CANCEL_LABEL}
                , 0
                , 1);

            // Any return value other than 0 stops here, leaving the resource unlocked.
            if(mbReturn != 0)
                return;

            // The lock call takes the folder id and the resource id as a hex string; true means
            // success.
            CompletableFuture.supplyAsync(() -> TeamSharingApi.lockResource(resource.getFolderId()
                    , resource.getId().toHexString()))
                .thenAccept(b -> WidgetUtils.syncExec(shell, () ->
                {
                    if(b)
                        DialogHelper.instance.show(shell, DialogType.SUCCESS, "Your " + queryType + " was set as"
                            + " read-only. Until unlocked, only you and the Shared Folder managers can edit it.");
                    else
                        DialogHelper.instance.show(shell, DialogType.ERROR, "An error occurred while attempting to lock "
                            + "your " + queryType + ". Please contact support if this keeps happening.");
            }));
        }
        else
        {
            // Releasing needs no confirmation; the result is reported the same way as locking.
            CompletableFuture.supplyAsync(() -> TeamSharingApi.releaseResource(resource.getFolderId()
                    , resource.getId().toHexString()))
                .thenAccept(b -> WidgetUtils.syncExec(shell, () ->
                {
                    if(b)
                        DialogHelper.instance.show(shell, DialogType.SUCCESS, "The read-only lock for your "
                            + queryType + " has been removed. It can now be edited by all Shared Folder editors again.");
                    else
                        DialogHelper.instance.show(shell, DialogType.ERROR, "An error occurred while attempting to"
                            + " unlock your " + queryType + ". Please contact support if this keeps happening.");
            }));
        }
    }
}
