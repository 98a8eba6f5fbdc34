/*
 * Stores a unit's saved map, its number and whether it was open and its tab selected, and converts
 * this state to and from a plain map under fixed keys for persistence.
 */
package t3.eldanex.gui.intellishell2;

import java.util.HashMap;
import java.util.Map;

class UnitState {

   Map unitMap;
   int unitNumber;
   boolean unitOpen, tabSelected;

   public UnitState(Map unitMap, int unitNumber, boolean unitOpen, boolean tabSelected){
      this.unitMap = unitMap;
      this.unitNumber = unitNumber;
      this.unitOpen = unitOpen;
      this.tabSelected = tabSelected;
   }

   /**
    * The keys written here must match those read by fromMap; the open and selected flags are
    * stored under isUnitOpen and isTabSelected.
    */
   public Map toMap() {
      Map map = new HashMap();
      map.put("unitMap", unitMap);
      map.put("unitNumber", unitNumber);
      map.put("isUnitOpen", unitOpen);
      map.put("isTabSelected", tabSelected);
      return map;
   }

   /**
    * The casts unbox the values, so a map missing unitNumber, isUnitOpen or isTabSelected fails
    * with a NullPointerException, whereas a missing unitMap simply becomes null.
    */
   public static UnitState fromMap(Map map){
      Map unitMap = (Map) map.get("unitMap");
      int unitNumber = (int) map.get("unitNumber");
      boolean isOpen = (boolean) map.get("isUnitOpen");
      boolean isTabSelected = (boolean) map.get("isTabSelected");
      return new UnitState(unitMap, unitNumber, isOpen, isTabSelected);
   }

}
