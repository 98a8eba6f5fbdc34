/*
 * Immutable value holding what was captured for one action: its id, capture time, item count,
 * total length, an action type and a status label.
 */
package app.changelog;

import java.time.LocalDateTime;

import app.capture.ActionType;
import app.capture.NanoTimeId;

/**
 * Data captured for one action: time, count, total length and a status label.
 */
public class CaptureRecord {


   /**
    * Status labels a record may carry; the label field is a plain String, so nothing limits it to
    * these values.
    */
   public static final String BEGIN = "begin";
   public static final String CAPTURED_NOTHING = "captured_nothing";
   public static final String MODIFIED_NOTHING = "modified_nothing";
   public static final String SUCCESS = "success";
   public static final String FAILURE = "failure";
   public static final String CAPTURE_FAILURE = "capture_failure";
   public static final String CAPTURE_SUCCESS = "capture_success";

   private final NanoTimeId actionKind;
   private final String label;
   private final ActionType locator;
   private final LocalDateTime captureTime;
   private final int count;
   private final long totalLength;


   /**
    * The action type comes before the label in the parameter list, so the two trailing arguments
    * must be passed in that order.
    */
   public CaptureRecord(NanoTimeId actionKind, LocalDateTime captureTime, int count, long totalLength, ActionType locator, String label) {
      this.actionKind = actionKind;
      this.captureTime = captureTime;
      this.count = count;
      this.totalLength = totalLength;
      this.locator = locator;
      this.label = label;
   }

   public NanoTimeId getActionKind() {
      return actionKind;
   }

   public LocalDateTime getCaptureTime() {
      return captureTime;
   }

   public int getCount() {
      return count;
   }

   public long getTotalLength() {
      return totalLength;
   }

   public String getLabel() {
      return label;
   }

   /**
    * Returns the ActionType passed in as locator; only the getter's name speaks of a change
    * locator.
    */
   public ActionType getChangeLocator() {
      return locator;
   }
}
