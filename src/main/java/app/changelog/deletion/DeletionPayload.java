/*
 * Plays the same role as DeletionData but keeps the document id as raw bytes, matching the BLOB
 * document_id column. It reports a Delete change whose length is the data's byte count.
 */
package app.changelog.deletion;

import java.time.LocalDateTime;

import app.changelog.ChangeData;
import app.changelog.ChangeType;
import app.capture.NanoTimeId;

/**
 * Data collected for a document deletion.
 */
public class DeletionPayload implements ChangeData {

   private final byte[] documentId;
   private final NanoTimeId actionKind;
   private final LocalDateTime captureTime;
   private final byte[] data;
   private final long length;

   /**
    * data must not be null, since its length is read here; both docId and data are stored without
    * copies.
    */
   public DeletionPayload(NanoTimeId actionKind, byte[] docId,  LocalDateTime captureTime, byte[] data) {

      this.documentId = docId;
      this.actionKind = actionKind;
      this.captureTime = captureTime;
      this.data = data;
      this.length = data.length;
   }

   public byte[] getDocumentId() {
      return documentId;
   }


   public LocalDateTime getCaptureTime() {
      return captureTime;
   }


   public NanoTimeId getActionKind() {
      return actionKind;
   }

   @Override
   public long getLength() { return length; }

   @Override
   public byte[] getData() { return data; }

   @Override
   public ChangeType getChangeType() { return ChangeType.Delete; }
}
