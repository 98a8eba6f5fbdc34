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
     * Walks up the parents; a folder with no parent inherits no read-only status.
     */
    default boolean isReadOnlyInherited()
    {
        return getParent() != null && getParent().isReadOnlyInherited();
    }
}
