/*
 * Kinds of stored change, each with display text and a fixed numeric id: Delete is 0 and Update is
 * 1.
 */
package app.changelog;

public enum ChangeType {
   Delete("Delete", 0),
   Update("Update",  1);


   private final String description;
   private final int typeId;

   ChangeType(String description, int typeId) {
      this.description = description;
      this.typeId = typeId;
   }

   public String description() {
      return this.description;
   }

   public int getTypeId() { return typeId; }
}
