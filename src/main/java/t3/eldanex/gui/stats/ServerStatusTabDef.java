/*
 * Parameters saved for a server status tab, built empty or from a map; it reports type
 * "ServerStatusTab" at version 1, and instantiate goes through createTab, which builds a
 * ServerStatusTab from this descriptor and the state store.
 */
package t3.eldanex.gui.stats;

import java.util.Map;

import t3.utils.layout.BaseTabDescriptor;
import t3.utils.layout.StateStore;
import t3.utils.layout.TabLayoutData;

/**
 * ServerStatusTab parameters.
 *
 */
public class ServerStatusTabDef extends BaseTabDescriptor {

    public ServerStatusTabDef() {
        super();
    }

    public ServerStatusTabDef(Map map) {
        super(map);
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public String getType() {
        return "ServerStatusTab";
    }

    public ServerStatusTab createTab(StateStore state) {
        return new ServerStatusTab(this, state);
    }

    @Override
    public TabLayoutData instantiate(StateStore state) {
        return createTab(state);
    }
}
