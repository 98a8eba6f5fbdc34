/*
 * Column names and Java types of a deletion table; the five columns match the first five of
 * ChangeData.DOCUMENT_TABLE_SQL and leave out document_id_typed.
 */
package app.changelog.deletion;

public enum DeletionColumn {

   actionId("action_id", Long.class),
   documentId("document_id", byte[].class),
   time("time", String.class),
   dataType("data_type", Integer.class),
   data("data", byte[].class)
   ;

   private final String name;
   private Class javaClassType;

   private DeletionColumn(String name, Class javaClassType) {
      this.name = name;
      this.javaClassType = javaClassType;
   }

   public String columnName() {
      return name;
   }
}
