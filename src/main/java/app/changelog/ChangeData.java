/*
 * Common contract for change payloads: each reports a length, a change type and raw data. The
 * interface also holds the document table DDL and UTF-8 helpers.
 */
package app.changelog;

import java.nio.charset.StandardCharsets;

/**
 * Interface implemented by data wrappers of each change-type to save.
 */
public interface ChangeData {

   public static final String DOCUMENT_TABLE_SQL = "CREATE TABLE IF NOT EXISTS $table_name (\n" +
       "action_id INTEGER,\n" +
       "document_id BLOB,\n" +
       "time TEXT,\n" +
       "data_type INTEGER,\n" +
       "data BLOB,\n" +
       "document_id_typed BLOB\n" +
       ")\n"
       ;

   long getLength();

   ChangeType getChangeType();

   byte[] getData();

   static byte[] toBytes(String text) {
      return text.getBytes(StandardCharsets.UTF_8);
   }

   /**
    * Decodes as UTF-8, and any malformed byte sequence becomes the replacement character instead
    * of throwing.
    */
   static String fromBytes(byte[] bytes) {
      return new String(bytes, StandardCharsets.UTF_8);

   }
}
