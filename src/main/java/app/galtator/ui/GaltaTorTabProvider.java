/*
 * Describes this tab type to the tab layout framework: its type key, its sort position, and how to
 * build a GaltaTorTab from a saved state store.
 */
package app.galtator.ui;

import java.util.Map;
import java.util.concurrent.TimeoutException;

import app.cache.secure.StoreException;
import t3.utils.layout.BaseTabDescriptor;
import t3.utils.layout.StateStore;

/**
 * A tab descriptor for the Collection History tab.
 */
public class GaltaTorTabProvider extends BaseTabDescriptor {

    public GaltaTorTabProvider() {

        super();
    }

    @SuppressWarnings("unchecked")
    public GaltaTorTabProvider(final Map state) {

        super(state);
    }

    @Override
    public int getSortOrder() {

        return 2;
    }

    @Override
    public String getType() {

        return "GaltaTorTab";
    }

    @Override
    public GaltaTorTab createTab(final StateStore state) {

        try {
            return new GaltaTorTab(this, state);

        }
        catch( StoreException | TimeoutException e ) {

            // Checked store and timeout failures from construction are rethrown unchecked, because
            // createTab's signature declares no exceptions.
            throw new RuntimeException(e);
        }

    }

}
