package t3.k.sharing;

/**
 * Invitation item target.
 */
public class InvitationItem extends ShareTargetItem {
    
    // Constructor
    
    public InvitationItem(ComparisonSorter e) {
        // Adds nothing to ShareTargetItem beyond its type.
        super(e);
    }
}
