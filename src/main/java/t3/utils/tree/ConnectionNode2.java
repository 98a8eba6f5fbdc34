package t3.utils.tree;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.StyledString;

import app.utils.connman.Connection2;
import app.utils.connman.Connection3;

/**
 * A node of the connection tree. Each node knows its parent and holds its children in display
 * order; a node made with a parent joins that parent's children at once. The user can give a node
 * an alias and a note and star it; nodes that have statistics (collections, databases) show them
 * on hover.
 */
public abstract class ConnectionNode2 {

    private ConnectionNode2 parent;
    protected final List<ConnectionNode2> children = new CopyOnWriteArrayList<>();
    private String name;
    private String alias;
    private String note;
    private Boolean starred;
    private boolean included = true;
    protected StyledString statsInfo;

    protected ConnectionNode2(String name, ConnectionNode2 parent) {
        this.name = name;
        this.parent = parent;
        if (parent != null) {
            parent.children.add(this);
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ConnectionNode2 getParentNode() {
        return parent;
    }

    public ConnectionNode2 getParent() {
        return parent;
    }

    public List<? extends ConnectionNode2> getChildren() {
        return children;
    }

    /** The children that are of the given kind, in order. */
    protected <T> List<T> childrenOf(Class<T> kind) {
        List<T> result = new ArrayList<>();
        for (ConnectionNode2 c : children) {
            if (kind.isInstance(c)) {
                result.add(kind.cast(c));
            }
        }
        return result;
    }

    /** The child with the given name, or null. */
    public ConnectionNode2 findChild(String childName) {
        for (ConnectionNode2 c : children) {
            if (c.getName() != null && c.getName().equals(childName)) {
                return c;
            }
        }
        return null;
    }

    /** The connection this node belongs to; the connection node itself for one. */
    public ConnectionNode getConnectionNode() {
        ConnectionNode2 n = this;
        while (n != null && !(n instanceof ConnectionNode)) {
            n = n.parent;
        }
        return (ConnectionNode) n;
    }

    /** The name of the database the node is in, or null for a node above the databases. */
    public String getDatabaseName() {
        ConnectionNode2 n = this;
        while (n != null && !(n instanceof DatabaseNode)) {
            n = n.parent;
        }
        return n == null ? null : n.getName();
    }

    public Connection3 getConnection() {
        ConnectionNode c = getConnectionNode();
        return c == null ? null : c.getConnection();
    }

    /**
     * The colour the user gave this node, else the one of the nearest node above it that has one;
     * the connection's own colour at the top.
     */
    public org.eclipse.swt.graphics.Color getColor() {
        Connection2 c = getConnection();
        if (c == null) {
            return null;
        }
        for (ConnectionNode2 n = this; n != null && !(n instanceof ConnectionNode); n = n.parent) {
            org.eclipse.swt.graphics.Color own = c.getColors().getColor(n.getColorPath());
            if (own != null) {
                return own;
            }
        }
        return c.getColor();
    }

    /**
     * Gives this node a colour of its own, kept with its connection; null makes it take the colour
     * of the node above it again. A connection node colours the connection.
     */
    public void setColor(org.eclipse.swt.graphics.Color color) {
        Connection2 c = getConnection();
        if (c == null) {
            return;
        }
        if (this instanceof ConnectionNode) {
            c.setColor(color);
        } else {
            c.getColors().setColor(color, getColorPath());
        }
    }

    /** The node's path below its connection, e.g. ("shop", "$Collections", "orders"): its colour's key. */
    private String[] getColorPath() {
        java.util.LinkedList<String> path = new java.util.LinkedList<>();
        for (ConnectionNode2 n = this; n != null && !(n instanceof ConnectionNode); n = n.parent) {
            path.addFirst(n.getColorKey());
        }
        return path.toArray(new String[0]);
    }

    /** The node's step in colour paths; the folders of a database put a "$" before their name. */
    protected String getColorKey() {
        return getName();
    }

    public java.util.UUID getConnectionId() {
        Connection2 c = getConnection();
        return c == null ? null : c.getId();
    }

    /** Takes the node out of the tree. */
    public void detach() {
        if (parent != null) {
            parent.children.remove(this);
        }
    }

    public void remove() {
        detach();
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias == null || alias.isBlank() ? null : alias;
    }

    public void removeAlias() {
        alias = null;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note == null || note.isBlank() ? null : note;
    }

    public void removeNote() {
        note = null;
    }

    /** Alias and note as one text, as copied to the clipboard; null when there are none. */
    public String getAnnotations() {
        if (alias == null) {
            return note;
        }
        return note == null ? alias : alias + "\n" + note;
    }

    /** Null until the user stars or unstars the node. */
    public Boolean isStarred() {
        return starred;
    }

    public void setStarred(Boolean starred) {
        this.starred = starred;
    }

    public boolean isIncluded() {
        return included;
    }

    /** An excluded node stays in the model but is left out of what the tree shows. */
    public void setIncluded(boolean included) {
        this.included = included;
    }

    /** Whether hovering the node shows statistics; nodes without any say no. */
    public boolean hasStats() {
        return false;
    }

    /** The name as styled text, to be joined with more text in task titles and descriptions. */
    public StyledString styledLabel() {
        return new StyledString(getName());
    }

    /** The statistics last fetched, or null. */
    public StyledString getStatsInfo() {
        return statsInfo;
    }

    /**
     * Hands the statistics to done: the ones fetched before unless refresh is asked for or there
     * are none yet. Nodes with statistics override computeStats.
     */
    public void fetchStats(Consumer<StyledString> done, boolean refresh) {
        if (!hasStats()) {
            return;
        }
        if (refresh || statsInfo == null) {
            statsInfo = computeStats();
        }
        done.accept(statsInfo);
    }

    /** Reads the statistics from the server; only called for nodes that have them. */
    protected StyledString computeStats() {
        return new StyledString(getName());
    }

    @Override
    public String toString() {
        return parent == null ? String.valueOf(name) : parent + "/" + name;
    }
}
