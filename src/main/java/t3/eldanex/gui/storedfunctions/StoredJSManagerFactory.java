/*
 * Saved-state descriptor for the stored-functions panel, of type StoredJSManager at version 1.
 * create builds the panel from this descriptor and the store, and FunctionTab.captureState takes
 * one as its argument.
 */
package t3.eldanex.gui.storedfunctions;

import java.util.Map;

import t3.utils.layout.BaseTabDescriptor;
import t3.utils.layout.StateStore;
import t3.utils.layout.TabLayoutData;

public class StoredJSManagerFactory extends BaseTabDescriptor {

    public StoredJSManagerFactory() {
		super();
	}

	public StoredJSManagerFactory(Map state) {
		super(state);
	}

	@Override
	public int getVersion() {
		return 1;
	}

	@Override
	public String getType() {
		return "StoredJSManager";
	}

    public StoredFunctionsPanel createManager(StateStore provider) {
    	StoredFunctionsPanel result = new StoredFunctionsPanel(this, provider);
        return result;
    }

	@Override
	public TabLayoutData create(StateStore provider) {
		return createManager(provider);
	}

}
