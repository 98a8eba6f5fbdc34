/*
 * Saved-state record for one function tab, of type FunctionTab at version 1; create passes this
 * record and the store to FunctionTab's restoring constructor to rebuild the tab.
 */
package t3.eldanex.gui.storedfunctions;

import java.util.Map;

import t3.utils.layout.BaseTabDescriptor;
import t3.utils.layout.StateStore;
import t3.utils.layout.TabLayoutData;

public class FunctionTabState extends BaseTabDescriptor {

    public FunctionTabState() {
		super();
	}

	public FunctionTabState(Map state) {
		super(state);
	}

	@Override
    public int getVersion() {
        return 1;
    }
	
	@Override
    public String getType() { 
        return "FunctionTab";
    }
    
    public FunctionTab createTab(StateStore provider) {
        FunctionTab result = new FunctionTab(this, provider);
        return result;
    }

	@Override
	public TabLayoutData create(StateStore provider) {
		return createTab(provider);
	}

}
