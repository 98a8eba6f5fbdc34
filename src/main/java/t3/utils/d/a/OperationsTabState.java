package t3.utils.d.a;

import java.util.Map;

import t3.utils.layout.BaseTabDescriptor;
import t3.utils.layout.StateStore;
import t3.utils.layout.TabLayoutData;

/**
 * Saved form of the operations tab (TreeView): the tree weights and whether the pane was
 * minimised. Restoring needs "parent" and "appWindow" from the provider.
 */
public class OperationsTabState extends BaseTabDescriptor {

    public OperationsTabState() {
        super();
    }

    public OperationsTabState(Map state) {
        super(state);
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public String getType() {
        return "OperationsTab";
    }

    @Override
    public TabLayoutData create(StateStore provider) {
        return new TreeView(this, provider);
    }
}
