/*
 * Holds one document's id with optional before and after versions; the no-argument form starts
 * both sides empty and is filled in by the setters.
 */
package app.changelog.update;

import java.nio.charset.StandardCharsets;
import java.util.Optional;

import org.bson.Document;

/**
 * Changes made to one document during an update.
 */
public class UpdateItem {
   private Optional<Document> before = Optional.empty();
   private Optional<Document> after = Optional.empty();
   private Object id;


   public UpdateItem(Object id, Optional<Document> before, Optional<Document> after) {
      this.id = id;
      this.before = before;
      this.after = after;
   }

   public UpdateItem() {
   }

   public void setBefore(Optional<Document> before) { this.before = before; }

   public void setAfter(Optional<Document> after) {
      this.after = after;
   }

   /**
    * Sums UTF-8 byte counts of the Optional wrappers' toString text, not JSON, plus the id's text.
    * An empty side still counts its "Optional.empty" text, and a null id throws
    * NullPointerException.
    */
   public long byteLength() {
      return before.toString().getBytes(StandardCharsets.UTF_8).length +
             after.toString().getBytes(StandardCharsets.UTF_8).length +
             id.toString().getBytes(StandardCharsets.UTF_8).length;
   }

   public Optional<Document> getBefore() {
      return before;
   }

   public Optional<Document> getAfter() {
      return after;
   }

   public void setId(Object id) { this.id = id; }

   public Object getId() { return id; }
}
