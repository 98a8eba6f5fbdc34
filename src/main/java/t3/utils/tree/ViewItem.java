package t3.utils.tree;

/**
 * A view in the connection tree, under its database's views folder, with the definition read
 * from the server (source collection and pipeline).
 */
public class ViewItem extends ViewInfoNode {

    private app.utils.connman.ViewInfo viewInfo;

    public ViewItem(app.utils.connman.ViewInfo viewInfo, ConnectionNode2 folder) {
        super(viewInfo.getName(), folder);
        this.viewInfo = viewInfo;
    }

    public app.utils.connman.ViewInfo getViewInfo() {
        return viewInfo;
    }

    public void setViewInfo(app.utils.connman.ViewInfo viewInfo) {
        this.viewInfo = viewInfo;
        setName(viewInfo.getName());
    }

    public String getViewName() {
        return getName();
    }

    public DatabaseNode getDatabase() {
        return getDatabaseNode();
    }

    /** A view whose source collection no longer exists. */
    public boolean isArchived() {
        DatabaseNode d = getDatabaseNode();
        String on = viewInfo.source;
        return d != null && on != null && !d.hasCollection(on) && d.findView(on) == null;
    }
}
