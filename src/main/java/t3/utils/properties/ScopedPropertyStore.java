package t3.utils.properties;

/**
 * A view of a managed store whose keys carry a prefix. It shares the parent's delegate, so
 * persisting or loading it persists or loads the parent's whole content.
 */
class ScopedPropertyStore extends ManagedPropertyStore {
    private final ManagedPropertyStore parent;

    ScopedPropertyStore(ManagedPropertyStore parent, String keyPrefix, PropertyStore delegate) {
        super(keyPrefix, delegate);
        this.parent = parent;
    }

    @Override
    public void persist() {
        parent.persist();
    }

    @Override
    public void load() {
        parent.load();
    }
}
