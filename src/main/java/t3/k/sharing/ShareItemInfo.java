package t3.k.sharing;

import t3.team.ItemType;

/**
 * Shared item with its type and key.
 */
public class ShareItemInfo extends ShareItem {
    
    // Constructor
    
    public ShareItemInfo(ComparisonSorter e) {
        super(e);
    }

    // Getters

    public ItemType getItemType() {
        // Reads the item type from the shared data held by ShareItem.
        return data.itemType;
    }

    /**
     * Key of the shared item, read from ShareItem's data.
     */
    public String getItemKey() {
        return data.itemKey;
    }
}
