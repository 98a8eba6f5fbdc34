package t3.k.sharing;

import t3.model.sharing.CacheResetEvent;
import t3.model.sharing.ListenerResetEvent;

/**
 * Handler that tells the watchdog an event arrived, for every kind of notification.
 */
class ShareResponseVisitor implements EventHandler {

    /**
     * Every visit method does the same thing, recording an event on this watchdog, whatever the item
     * type.
     */
    final NotificationWatchdog handler;
    /**
     * Stored but not used by any method shown here.
     */
    final EventDispatcher source;

    // Constructor
    
    ShareResponseVisitor(NotificationWatchdog csts, EventDispatcher ses) {
        handler = csts;
        source = ses;
    }

    @Override
    public void visitSharedFolderNotification(SharedFolderNotification item) {
        handler.recordEvent();
    }

    @Override
    public void visitAccountNotification(CacheResetEvent item) {
        handler.recordEvent();
    }

    @Override
    public void visitNotificationBatch(InvitationItem ctrl) {
        handler.recordEvent();
    }

    @Override
    public void visitFolderNotification(ShareItem ctrl) {
        handler.recordEvent();
    }

    @Override
    public void visitFolder(ServiceItem ctrl) {
        handler.recordEvent();
    }

    @Override
    public void visitShareInfo(ShareItemInfo ctrl) {
        handler.recordEvent();
    }

    @Override
    public void visitInvitation(InvitationNotification ctrl) {
        handler.recordEvent();
    }

    @Override
    public void visitResourceNotification(ResourceNotification ctrl) {
        handler.recordEvent();
    }

    @Override
    public void visitSharingEvent(ListenerResetEvent ctrl) {
        handler.recordEvent();
    }
}
