package t3.k.sharing;

import app.sharing.UserRef;

public class InvitationNotification extends ShareItem {

    public InvitationNotification(NotificationPayload notification) {
        super(notification);
    }



    /**
     * Null when the payload had no "invited" entry.
     */
    public UserRef getInvited() {
        return notification.invited;
    }

    /**
     * Hex id of the invitation the notification is about.
     */
    public String getInvitationId() {
        return notification.invitationId;
    }



}
