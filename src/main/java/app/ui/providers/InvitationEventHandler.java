package app.ui.providers;

import org.bson.types.ObjectId;

import t3.k.sharing.EventHandler;
import t3.k.sharing.InvitationNotification;
import t3.k.sharing.ItemStatus;
import t3.k.sharing.ResourceNotification;

/**
 * Keeps the sharing manager's pending invitations and Quick Share requests in step with the
 * notification stream: a new one is fetched and shown, one that was accepted, declined or has
 * expired elsewhere is taken off the list.
 */
class InvitationEventHandler implements EventHandler {

    final SharingManager manager;

    InvitationEventHandler(SharingManager manager) {
        this.manager = manager;
    }

    @Override
    public void visitInvitation(InvitationNotification invitation) {
        String id = invitation.getInvitationId();
        if (id == null) {
            return;
        }
        if (invitation.getType() == ItemStatus.NEW) {
            manager.retrieveInvitationAndNotify(id);
        } else {
            manager.deleteFolderInvitation(new ObjectId(id));
        }
    }

    /**
     * Quick Share notifications name the request by its resource id.
     */
    @Override
    public void visitResourceNotification(ResourceNotification quickShare) {
        String id = quickShare.getResourceId();
        if (id == null) {
            return;
        }
        if (quickShare.getType() == ItemStatus.NEW) {
            manager.retrieveQuickSharePreviewAndNotify(id);
        } else {
            manager.deleteQuickShareContainer(new ObjectId(id));
        }
    }
}
