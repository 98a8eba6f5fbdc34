package t3.utils.tree;

import org.bson.Document;

/**
 * A collection with the options it was created with (capped, size, validator...), which recreating
 * it needs.
 */
public abstract class CollectionNode extends NamespaceNode implements ScopedPropertyStore {

    private Document options = new Document();

    protected CollectionNode(String name, ConnectionNode2 parent) {
        super(name, parent);
    }

    public Document getOptions() {
        return options;
    }

    public void setOptions(Document options) {
        this.options = options == null ? new Document() : options;
    }
}
