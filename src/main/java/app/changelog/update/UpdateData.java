/*
 * Holds the document-level changes of one update action and converts them to and from a JSON map.
 * toJson writes each UpdateItem under a key change1, change2 and so on, holding _id and any
 * present before and after documents; parseItems reads such a map back into items in key order.
 * The constructor sums each item's byteLength into the change length. getData is refused, since
 * updates carry items rather than one byte array.
 */
package app.changelog.update;

import com.mongodb.MongoClientSettings;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.bson.Document;
import org.bson.codecs.BsonTypeClassMap;
import org.bson.codecs.DocumentCodec;
import org.bson.codecs.configuration.CodecRegistry;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;

import t3.store.api.HistoryStoreException;
import app.changelog.ChangeData;
import app.changelog.ChangeType;
import app.capture.NanoTimeId;
import app.restore.model.DocumentId;

public class UpdateData implements ChangeData {
   private final NanoTimeId actionKind;
   private final DocumentId collectionRef;
   private final LocalDateTime captureTime;
   private final long length;
   private final List<UpdateItem> items;


   /**
    * Each top-level value must be a document, and so must before and after when present, or a
    * ClassCastException follows. Key names are ignored, and a missing _id leaves the item's id
    * null.
    */
   public static List<UpdateItem> parseItems(String mongoMap) {
      List<UpdateItem> items = new ArrayList<UpdateItem>();
      Document updates = Document.parse(mongoMap);

      for (Map.Entry<String,Object> entry : updates.entrySet()) {
         Document item = (Document) entry.getValue();
         UpdateItem updateItem = new UpdateItem();
         if (item.containsKey("before")) {
            updateItem.setBefore(Optional.of((Document)item.get("before")));
         }
         if (item.containsKey("after")) {
            updateItem.setAfter(Optional.of((Document)item.get("after")));
         }
         updateItem.setId(item.get("_id"));

         items.add(updateItem);
      }

      return items;
   }

   /**
    * Serialize a list of update items to json.
    */
   public static String toJson(List<UpdateItem> items) {

      Document changes = new Document();
      int index = 1;
      for (UpdateItem item: items) {
         Document change = new Document();
         change.put("_id", item.getId());
         if (item.getBefore().isPresent()) {
            change.put("before", item.getBefore().get());
         }
         if (item.getAfter().isPresent()) {
            change.put("after", item.getAfter().get());
         }
         // Keys are 1-based, so two items give change1 and change2, which parseItems reads back in
         // that order.
         String indexName = "change" + index;
         changes.put(indexName, change);
         index += 1;
      }

      // A DocumentCodec on the driver's default registry encodes values such as ObjectId and
      // dates; SHELL mode writes them in shell syntax like ObjectId(...), which Document.parse
      // accepts.
      CodecRegistry codecRegistry = MongoClientSettings.getDefaultCodecRegistry();
      BsonTypeClassMap bsonTypeClassMap = new BsonTypeClassMap();
      DocumentCodec codec = new DocumentCodec(codecRegistry, bsonTypeClassMap);
      return changes.toJson(JsonWriterSettings.builder()
           .outputMode(JsonMode.SHELL).build(), codec);
   }

   public UpdateData(DocumentId collectionRef, NanoTimeId actionKind, LocalDateTime captureTime, List<UpdateItem> items) {

      this.collectionRef = collectionRef;
      this.actionKind = actionKind;
      this.captureTime = captureTime;
      this.items = items;
      // Sums each item's byteLength starting from 0, so an empty list gives length 0; items and
      // each id must not be null.
      this.length = items.stream().map((x) -> x.byteLength()).reduce(0L, Long::sum);
   }

   public List<UpdateItem> getItems() { return items; }

   public DocumentId getCollectionRef() {
      return collectionRef;
   }


   public LocalDateTime getCaptureTime() {
      return captureTime;
   }


   public NanoTimeId getActionKind() {
      return actionKind;
   }

   @Override
   public long getLength() {
      return length;
   }


   @Override
   public ChangeType getChangeType() { return ChangeType.Update; }


   @Override
   public byte[] getData() {
      // Not supported for updates
      throw new HistoryStoreException();
   }


}
