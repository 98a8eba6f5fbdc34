package t3.utils.querymanager;

import java.util.Collection;

import t3.utils.gui.icons.IconKey;

public interface QueryFolder
{
    void refresh();
    String getName();
    IconKey getIcon();
    QueryFolder getParent();
    Collection getChildren();

    /**
     * Walks up the parents, and a folder with no parent counts as inherited read-only.
     */
    default boolean isReadOnlyInherited()
    {
        return getParent() == null || getParent().isReadOnlyInherited();
    }
}
