package t3.utils.tree;

/**
 * What the tree keeps of an index: its name and whether it is hidden from the planner; the id
 * index is built in.
 */
public class IndexInfo {

    private final String name;
    private final boolean hidden;
    private final boolean builtIn;

    public IndexInfo(String name, boolean hidden) {
        this(name, hidden, "_id_".equals(name));
    }

    public IndexInfo(String name, boolean hidden, boolean builtIn) {
        this.name = name;
        this.hidden = hidden;
        this.builtIn = builtIn;
    }

    public String getName() {
        return name;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isBuiltIn() {
        return builtIn;
    }
}
