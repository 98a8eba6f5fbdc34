/*
 * Immutable triple of collection id, name and summary id, matching the collection table's three
 * columns. It defines no equals or hashCode, so keys with equal fields are still distinct in maps.
 */
package app.changelog;

public class CollectionKey {

   private final String collectionId;
   private final String collectionName;
   private final String collectionSummaryId;

   public CollectionKey(String collectionId, String collectionName, String collectionSummaryId) {
      this.collectionId = collectionId;
      this.collectionName = collectionName;
      this.collectionSummaryId = collectionSummaryId;
   }

   public String getCollectionId() {
      return collectionId;
   }

   public String getCollectionName() {
      return collectionName;
   }

   public String getCollectionSummaryId() {
      return collectionSummaryId;
   }
}
