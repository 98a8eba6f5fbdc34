/*
 * Holds a before and an after byte array exactly as given: it neither copies them nor checks them
 * for null, so callers share the arrays.
 */
package app.changelog;

/**
 * Class wrapping before and after data.
 */
public class BytePair {

   private final byte[] beforeBytes;
   private final byte[] afterBytes;

   public BytePair(byte[] beforeBytes, byte[] afterBytes) {
      this.beforeBytes = beforeBytes;
      this.afterBytes = afterBytes;
   }

   public byte[] getBeforeBytes() { return beforeBytes; }

   public byte[] getAfterBytes() {
      return afterBytes;
   }
}
