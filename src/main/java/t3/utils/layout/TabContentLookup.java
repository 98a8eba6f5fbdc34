package t3.utils.layout;

/**
 * Finds the content a tab descriptor rebuilds; see TabLayoutData#find.
 */
public final class TabContentLookup {

    private TabContentLookup() {
    }

    public static <T> T find(Class<T> type, BaseTabDescriptor descriptor, StateStore store) {
        return TabLayoutData.find(type, descriptor, store);
    }
}
