/*
 * Holds one deleted document's data with a string id, an action id and a capture time, and reports
 * it as a Delete change whose length is the data's byte count.
 */
package app.changelog.deletion;

import java.time.LocalDateTime;

import app.changelog.ChangeData;
import app.changelog.ChangeType;
import app.capture.NanoTimeId;

/**
 * Data collected for a document deletion.
 */
public class DeletionData implements ChangeData {

   private final String documentId;
   private final NanoTimeId actionKind;
   private final LocalDateTime captureTime;
   private final byte[] data;
   private final long length;

   /**
    * data must not be null, because its length is read at once; the array is kept without a copy.
    */
   public DeletionData(NanoTimeId actionKind, String docId,  LocalDateTime captureTime, byte[] data) {

      this.documentId = docId;
      this.actionKind = actionKind;
      this.captureTime = captureTime;
      this.data = data;
      this.length = data.length;
   }

   public String getDocumentId() {
      return documentId;
   }


   public LocalDateTime getCaptureTime() {
      return captureTime;
   }


   public NanoTimeId getActionKind() {
      return actionKind;
   }

   @Override
   public ChangeType getChangeType() { return ChangeType.Delete; }

   @Override
   public long getLength() { return length; }

   /**
    * Decodes data as UTF-8, so it suits text payloads; the bytes of "abc" give back "abc".
    */
   public String getDataText() { return ChangeData.fromBytes(data); }

   @Override
   public byte[] getData() { return data; }
}
