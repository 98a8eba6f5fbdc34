/*
 * Names the action table's columns, pairing each constant with its SQL column name and a Java
 * type. It also holds the CREATE TABLE statement, whose $table_name placeholder must be replaced
 * before the text is valid SQL.
 */
package app.changelog;

public enum ActionTableColumn {

   actionId("action_id", Long.class),
   time("time", String.class),
   count("count", Integer.class),
   totalLength("total_length", Long.class),
   operationType("operation_type", Integer.class),
   operationStatus("operation_status", String.class)
   ;

   private final String name;
   private Class javaClassType;

   /*
   Table of actions performed on source collections.
   */
   public static final String CREATE_TABLE_SQL =
       "CREATE TABLE IF NOT EXISTS $table_name (action_id INTEGER, time TEXT, count INTEGER, total_length INTEGER, operation_type TEXT, operation_status TEXT)";

   private ActionTableColumn(String name, Class javaClassType) {
      this.name = name;
      this.javaClassType = javaClassType;
   }

   /**
    * Gives the SQL name rather than the constant name, e.g. total_length for totalLength.
    */
   public String columnName() {
      return name;
   }
}
