/*
 * Holds one binary document's before and after bytes plus a payload, reported as an Update change.
 * Length counts only the payload, e.g. a 40-byte payload gives 40 whatever the before and after
 * sizes.
 */
package app.changelog.update;

import java.time.LocalDateTime;

import t3.store.api.HistoryStoreException;
import app.changelog.ChangeData;
import app.changelog.ChangeType;
import app.capture.NanoTimeId;

/**
 * Changes made to one binary document during an update.
 */
public class UpdateBlobData implements ChangeData {

   private final NanoTimeId actionKind;
   private final byte[] beforeData;
   private final byte[] afterData;
   private final LocalDateTime captureTime;
   private final long length;
   private final byte[] payload;

   /**
    * payload must not be null, as its length is read at once; beforeData and afterData may even be
    * null, since nothing here reads them.
    */
   public UpdateBlobData(byte[] beforeData, byte[] afterData, NanoTimeId actionKind, LocalDateTime captureTime, byte[] payload) {
      this.beforeData = beforeData;
      this.afterData =afterData;
      this.actionKind = actionKind;
      this.captureTime = captureTime;
      this.payload = payload;
      this.length = payload.length;
   }

   public byte[] getPayload() {
      return payload;
   }

   public byte[] getBeforeData() {
      return beforeData;
   }

   public byte[] getAfterData() {
      return afterData;
   }

   public NanoTimeId getActionKind() {
      return actionKind;
   }

   public LocalDateTime getCaptureTime() {
      return captureTime;
   }

   @Override
   public long getLength() {
      return length;
   }

   @Override
   public ChangeType getChangeType() {
      return ChangeType.Update;
   }

   /**
    * Raw data is not offered through the interface: this always throws HistoryStoreException, and
    * callers use getPayload, getBeforeData or getAfterData instead.
    */
   @Override
   public byte[] getData() {
      throw new HistoryStoreException();
   }
}
