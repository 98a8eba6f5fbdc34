package t3.k.sharing;

/**
 * Invitation item target.
 */
public class InvitationItem extends QuickShare {
    
    // Constructor
    
    public InvitationItem(NotificationPayload e) {
        // Adds nothing to ShareTargetItem beyond its type.
        super(e);
    }
}
