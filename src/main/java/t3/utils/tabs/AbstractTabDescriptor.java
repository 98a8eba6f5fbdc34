package t3.utils.tabs;

import t3.utils.layout.BaseTabDescriptor;

/**
 * Base of the descriptors of tabs that start with no saved properties; see
 * {@link BaseTabDescriptor}.
 */
public abstract class AbstractTabDescriptor extends BaseTabDescriptor {

    protected AbstractTabDescriptor() {
        super();
    }
}
