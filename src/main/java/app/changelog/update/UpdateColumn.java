/*
 * Column names and Java types of an update table, covering all six columns of
 * ChangeData.DOCUMENT_TABLE_SQL; the change constant maps to the column named data.
 */
package app.changelog.update;

public enum UpdateColumn {

   actionId("action_id", Long.class),
   documentId("document_id", byte[].class),
   time("time", String.class),
   dataType("data_type", Integer.class),
   change("data", byte[].class),
   documentIdTyped("document_id_typed", byte[].class)
   ;

   private final String name;
   private Class javaClassType;


   private UpdateColumn(String name, Class javaClassType) {
      this.name = name;
      this.javaClassType = javaClassType;
   }

   public String columnName() {
      return name;
   }
}
