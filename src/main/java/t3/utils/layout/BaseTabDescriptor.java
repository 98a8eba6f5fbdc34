package t3.utils.layout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Widget;

import t3.utils.LicenseFeature;
import t3.utils.tabs.TabHost;

/**
 * Describes one restorable object (the window, a tab, a tree) by its type and a map of saved
 * properties, and rebuilds the object from them.
 *
 * The descriptors name their version and their factory method in several ways (getVersion,
 * getCurrentVersion, getTypeId, ...; create, createTab, instantiate, ...). Each of these
 * defaults to the next one of its kind, so whichever one a descriptor overrides is the one that
 * answers getVersion() and create(StateStore).
 */
public abstract class BaseTabDescriptor {

    /** Version of a descriptor that names none. */
    private static final int DEFAULT_VERSION = 1;

    private final Map<String, Object> properties;

    protected BaseTabDescriptor() {
        this(null);
    }

    protected BaseTabDescriptor(Map<String, Object> saved) {
        this.properties = saved == null ? new LinkedHashMap<>() : new LinkedHashMap<>(saved);
    }

    /** The type under which the descriptor is registered and saved. */
    public abstract String getType();

    /** The key the object is found by: its type. */
    public String getKey() {
        return getType();
    }

    /** The licence feature the restored tab needs, or null when it needs none. */
    public LicenseFeature getAppFeature() {
        return null;
    }

    // ---------------------------------------------------------------- properties

    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
        return (T) properties.get(key);
    }

    public <T> T getProperty(String key) {
        return get(key);
    }

    public void put(String key, Object value) {
        properties.put(key, value);
    }

    /** Key of the list of parts (side panels, viewers) that were open in the described object. */
    public static final String COMPONENTS = "components";

    /**
     * Records a part of the described object (a side panel, a viewer) among its saved
     * components. A part that keeps its own state has its descriptor saved in its place; any
     * other part is saved by its widget name, or else its class name.
     */
    public void addComponent(Object component) {
        List<Object> components = get(COMPONENTS);
        if (components == null) {
            components = new ArrayList<>();
            put(COMPONENTS, components);
        }
        BaseTabDescriptor own = component instanceof TabLayoutData
                ? ((TabLayoutData) component).getStateDescriptor() : null;
        if (own != null) {
            components.add(own.toMap());
        } else if (component instanceof Widget
                && ((Widget) component).getData(TabLayoutData.WIDGET_NAME) instanceof String) {
            components.add(((Widget) component).getData(TabLayoutData.WIDGET_NAME));
        } else {
            components.add(component.getClass().getSimpleName());
        }
    }

    public int size() {
        return properties.size();
    }

    /** A copy of the saved properties, with the type, as they are written out. */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>(properties);
        map.put("type", getType());
        map.put("version", getVersion());
        return map;
    }

    // ---------------------------------------------------------------- version chain

    public int getVersion() {
        return getCurrentVersion();
    }

    public int getCurrentVersion() {
        return getTypeId();
    }

    public int getTypeId() {
        return getOrder();
    }

    public int getOrder() {
        return getPriority();
    }

    public int getPriority() {
        return getSortOrder();
    }

    public int getSortOrder() {
        return getColumns();
    }

    public int getColumns() {
        return DEFAULT_VERSION;
    }

    // ---------------------------------------------------------------- factory chain

    /** Rebuilds the described object with the given context. */
    public TabLayoutData create(StateStore store) {
        return createTab(store);
    }

    public TabLayoutData createTab(StateStore store) {
        return createEditor(store);
    }

    public TabLayoutData createEditor(StateStore store) {
        return instantiate(store);
    }

    public TabLayoutData instantiate(StateStore store) {
        return createLayout(store);
    }

    public TabLayoutData createLayout(StateStore store) {
        return createLayoutData(store);
    }

    public TabLayoutData createLayoutData(StateStore store) {
        return createTabLayout(store instanceof TabHost ? (TabHost) store : new TabHost(store));
    }

    public TabLayoutData createTabLayout(TabHost host) {
        throw new IllegalStateException("Descriptor " + getType() + " does not say how to rebuild its object");
    }
}
