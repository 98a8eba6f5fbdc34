package app.utils.docsview;

import t3.utils.properties.AppSettings;

/**
 * A null expandEmbeddedFields means the level follows the global AppSettings value, which is read
 * each time. Only an explicit true or false makes the level non-default.
 */
class LevelState implements t3.utils.StateObject{
   public Boolean expandEmbeddedFields;

   public boolean getExpandEmbeddedFields() {
      return (expandEmbeddedFields == null) ?
                 AppSettings.getInstance().isExpandEmbeddedFields() :
                 expandEmbeddedFields;
   }

   public LevelState() {
      expandEmbeddedFields = null;
   }

   public boolean isDefault() {
      return expandEmbeddedFields == null;
   }
}
