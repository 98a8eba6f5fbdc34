/*
 * Tab descriptor that ties an ExportUnitsPanel to the fixed type string "MainTab" returned by
 * getType.
 */
package t3.eldanex.gui.sqlexport;

import t3.utils.tabs.AbstractTabDescriptor;

class MainTabType extends AbstractTabDescriptor {
    final ExportUnitsPanel tab;

    MainTabType(ExportUnitsPanel panel) {
        super();
        this.tab = panel;
    }

    @Override
    public String getType() {
        return "MainTab";
    }

}
