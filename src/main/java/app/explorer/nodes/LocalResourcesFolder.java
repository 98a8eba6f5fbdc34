/*
 * Top-level folder for resources stored on this machine. It builds its type folders through the
 * base class once in the constructor, reports itself as local, and sends visitors to
 * visitResource.
 */
package app.explorer.nodes;

import app.sharing.ItemType;
import t3.utils.gui.icons.IconKey;

public class LocalResourcesFolder extends ConnectionFolder implements Visitable {
    private static final String LOCAL_RESOURCES_NAME = "Local resources";

    public LocalResourcesFolder(ItemType p_filterType) {
        super(LOCAL_RESOURCES_NAME, p_filterType);
        refresh();
    }

    @Override
    public boolean isLocal() {
        return true;
    }

    @Override
    public IconKey getIcon() {
        return IconKey.LocalFolder;
    }

    @Override
    public void accept(NodeVisitor p_visitor) {
        p_visitor.visitResource(this);
    }
}
