package app.eldanex.gui;

import org.eclipse.swt.widgets.Menu;

/**
 * Something that contributes items to a menu being filled (see MenuUtil.populateMenu). By default
 * the contribution is whatever menuUpdated puts into the menu.
 */
interface MenuEntry2 {

    void menuUpdated(Menu menu);

    default void addTo(Menu menu) {
        menuUpdated(menu);
    }
}
