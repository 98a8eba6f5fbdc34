package t3.utils.layout;

/**
 * The state store a tab's content is rebuilt with, under the name the tab contents use.
 */
public class PropertyMap extends StateStore {

    public PropertyMap(Object... keysAndValues) {
        super(keysAndValues);
    }
}
