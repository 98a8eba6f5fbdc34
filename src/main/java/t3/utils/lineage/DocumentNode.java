package t3.utils.lineage;

import java.util.Map;

/**
 * A node that starts documents: its dataset handle says which rows each document (or array
 * element) is made from, its child node what the documents hold.
 */
public abstract class DocumentNode extends LineageNode {

    final DatasetHandle handle;
    LineageNode child;

    DocumentNode(final DatasetHandle handle) {
        this.handle = handle;
    }

    public DatasetHandle getHandle() {
        return handle;
    }

    public LineageNode getChild() {
        return child;
    }

    void setChildNode(final LineageNode child) {
        this.child = child;
    }

    public void removeChild() {
        this.child = null;
    }

    @Override
    protected void toMap(final Map<String, Object> map) {
        map.put("handle", handle.toMap());
        map.put("child", child == null ? null : child.toMap());
    }

    @SuppressWarnings("unchecked")
    static DatasetHandle readHandle(final Map<String, Object> map) {
        return DatasetHandle.fromMap((Map<String, Object>) map.get("handle"));
    }

    @SuppressWarnings("unchecked")
    static LineageNode readChild(final Map<String, Object> map) {
        final Map<String, Object> child = (Map<String, Object>) map.get("child");
        return child == null ? null : LineageNode.fromMap(child);
    }
}
