package t3.eldanex.gui.stats;

import java.util.Map;

import t3.utils.layout.BaseTabDescriptor;
import t3.utils.layout.StateStore;
import t3.utils.layout.TabLayoutData;

/**
 * Stored form of a ServerBuildInfoTab; it carries only connection and view settings.
 */
public class ServerBuildInfoTabDescriptor extends BaseTabDescriptor {

    public ServerBuildInfoTabDescriptor() {
        super();
    }

    /**
     * Rebuilds the descriptor from a stored value map.
     */
    public ServerBuildInfoTabDescriptor(Map map) {
        super(map);
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public String getType() {
        return "ServerBuildInfoTab";
    }

    /**
     * Restores the tab through the ServerBuildInfoTab descriptor constructor.
     */
    @Override
    public TabLayoutData instantiate(StateStore state) {
        return new ServerBuildInfoTab(this, state);
    }
}
