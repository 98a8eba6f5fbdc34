/*
 * A choice option for one BSON folder, offered only while its owning stage node's folder set
 * contains that folder's key.
 */
package t3.utils.export.ui;

import t3.utils.gui.ChoiceOption;

public class BsonFolderOption extends ChoiceOption {

    final StageNode owner;
    public BsonFolderOption(StageNode owner, String folderKey, String displayName, String shortDescription, boolean autoAcceptOverwrites) {
        // The label shows both names: display name "Users" with key "users" becomes "Users
        // (users)".
        super(folderKey, displayName + " (" + folderKey + ")", shortDescription, autoAcceptOverwrites);
        this.owner = owner;
    }

    @Override
    public boolean isAvailable() {
        return super.isAvailable() && owner.folderSet != null && owner.folderSet.contains(folderKey);
    }
}
