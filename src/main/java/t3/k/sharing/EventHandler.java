/*
 * Visitor interface for team sharing notification objects. Every method is an empty default, so an
 * implementation overrides only the callbacks it needs and ignores the rest.
 */
package t3.k.sharing;

import t3.model.sharing.CacheResetEvent;
import t3.model.sharing.ListenerResetEvent;

/**
 * Visitor for team sharing notification objects. All methods do nothing by default.
 */
public interface EventHandler {

    default void visitSharedFolderNotification(SharedFolderNotification notification) {}

    /**
     * Despite the method name, this receives a cache reset event from the model package.
     */
    default void visitAccountNotification(CacheResetEvent notifications) {}

    default void visitNotificationBatch(InvitationItem notifications) {}

    default void visitFolderNotification(ShareItem notification) {}

    default void visitFolder(ServiceItem folder) {}

    default void visitShareInfo(ShareItemInfo info) {}

    default void visitInvitation(InvitationNotification invitation) {}

    default void visitResourceNotification(ResourceNotification resource) {}

    default void visitSharingEvent(ListenerResetEvent event) {}

}
