package t3.k.sharing;

/**
 * Folder item target.
 */
public class FolderItem extends ShareTargetItem {
    
    // Constructor
    
    public FolderItem(ComparisonSorter e) {
        super(e);
    }

    // Getters
    
    public String getFolderId() {
        // Folder id read from the data in ShareTargetItem.
        return data.folderId;
    }
}
