package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import static t3.utils.Plurals.pluralize;

import java.util.List;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;

import app.eldanex.gui.MenuBuilder;
import app.eldanex.gui.MenuUtil;
import t3.utils.swt.WidgetUtils;

/**
 * Rebuilds the data masking tab's context menu each time it opens, from the units selected in
 * tab2.
 */
class DataMaskingMenuListener extends MenuAdapter {

    final Menu menu;

    final DataMaskingTab tab;

    DataMaskingMenuListener(final DataMaskingTab tab, final Menu menu) {
        this.tab = tab;
        this.menu = menu;
    }

    @Override
    public void menuShown(final MenuEvent e) {
        // The menu can be shown after its widget is gone; clearing or filling a disposed menu
        // would throw, so this returns first.
        if( WidgetUtils.isDisposed(menu))
            return;

        // Items are rebuilt on every show so labels and enabled states follow the current
        // selection.
        MenuUtil.clearMenuItems(menu);
        final List<DataMaskingUnit> units = tab.tab2.getSelectedUnits();
        final int count = units.size();
        
        // The base list of actions that should always be available.
        final MenuBuilder builder = new MenuBuilder();

        // Adding units needs a focused unit, so the item stays but is disabled when none is
        // focused.
        final boolean hasFocusedUnit = tab.tab2.getFocusedUnit() != null;
        builder.addItem("&Add data masking units", hasFocusedUnit, tab.tab2::addUnits);

        builder.startGroup();
        if( !units.isEmpty() ) {
            builder.addItem("Edit selected " + pluralize("unit", count), tab.tab2::editUnits);
            builder.addItem("&Remove data masking " + pluralize("unit", count), tab.tab2::removeUnits);
        }

        // Determine if any of the masks are disabled.  If so, then display the enable
        // action.
        builder.startGroup();
        {
            // Enable appears when at least one selected unit is disabled, and Disable when at
            // least one is enabled, so a mixed selection shows both. With nothing selected,
            // allMatch is true and anyMatch false, so neither appears.
            if( !units.stream().allMatch(DataMaskingUnit::isEnabled) )
                builder.addItem("&Enable " + pluralize("unit", count), () -> units.forEach(u -> u.setEnabled(true)));

            if( units.stream().anyMatch(DataMaskingUnit::isEnabled) )
                builder.addItem("&Disable " + pluralize("unit", count), () -> units.forEach(u -> u.setEnabled(false)));
        }

        // Check if any data masking units have been selected.  If so, enable the option
        // to execute them.
        builder.startGroup();
        {
            if( count > 0 )
                builder.addItem("Run selected " + pluralize("unit", count), tab.tab2::runUnits);
        }

        MenuUtil.populateMenu(menu, builder);
    }
}
