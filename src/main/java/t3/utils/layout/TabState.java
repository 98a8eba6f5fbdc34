package t3.utils.layout;

import java.util.Map;

/**
 * The saved state of a tab, a descriptor its tab is rebuilt from.
 */
public abstract class TabState extends BaseTabDescriptor {

    protected TabState() {
    }

    protected TabState(Map<String, Object> saved) {
        super(saved);
    }
}
