/*
 * A table row that wraps a ScriptUnit with a display index and an optional tab item, and answers
 * the label providers' queries from the unit's source and target.
 */
package t3.eldanex.gui.model;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.custom.CTabItem;

public class UnitRow implements UnitView {

    // field names are looked up by reflection in ScriptJob.registerConverters
    private int abx;
    private ScriptUnit Yc;
    private CTabItem aby;

    public UnitRow(int index, ScriptUnit unit) {
        this.abx = index;
        this.Yc = unit;
    }

    @Override
    public String getLabelText() {
        return Yc.getSourceLabel().getLabel();
    }

    /**
     * The styled text comes from the export source itself, while the plain label and the tooltip
     * come from the unit's SourceDescriptor.
     */
    @Override
    public StyledString getStyledText() {
        return Yc.getSource().getStyledLabel();
    }

    /**
     * Empty when no target is set. An invalid target shows its stored invalid path, which is empty
     * when none was recorded, and a valid one shows its description.
     */
    @Override
    public String getTargetPathText() {
        if(Yc.getTarget() == null)
            return "";

        if(!Yc.getTarget().isValid())
            return Yc.getTarget().getInvalidPath();

        return Yc.getTarget().describe();
    }

    @Override
    public String getTooltipText() {
        return Yc.getSourceLabel().getLabel();
    }

    public int getIndex() {
        return abx;
    }

    public CTabItem getTabItem() {
        return aby;
    }

    public void setIndex(int index) {
        this.abx = index;
    }

    public void setTabItem(CTabItem tabItem) {
        this.aby = tabItem;
    }

    public ScriptUnit getUnit() {
        return Yc;
    }
}
