/*
 * Names the three columns of the collection table, each with a Java type, and holds their CREATE
 * TABLE statement.
 */
package app.changelog;

public enum CollectionTableColumn {

   collectionName("collection_name", String.class),
   collectionId("collection_id", String.class),
   collectionSummaryId("collection_summary_id", String.class);

   private final String name;
   private Class javaClassType;

   /*
   Table of known collections.
   */
   public static final String CREATE_TABLE_SQL =
       "CREATE TABLE IF NOT EXISTS $table_name (collection_name TEXT, collection_id TEXT, collection_summary_id TEXT)";

   private CollectionTableColumn(String name, Class javaClassType) {
      this.name = name;
      this.javaClassType = javaClassType;
   }

   /**
    * Gives the SQL column name, e.g. collection_summary_id for collectionSummaryId.
    */
   public String columnName() {
      return name;
   }
}
