package t3.utils.layout;

/**
 * The name some tabs use to reach the TabRegistry.
 */
public final class TabDescriptorRegistry {

    private TabDescriptorRegistry() {
    }

    public static TabRegistry instance() {
        return TabRegistry.getInstance();
    }
}
