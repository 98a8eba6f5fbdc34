/*
 * Supplies a raw list of units whose element type is unchecked.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.List;

public interface UnitSource {

    public List getUnits();

}
