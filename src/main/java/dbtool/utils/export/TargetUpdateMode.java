/*
 * Choices for updating target objects: always, never, or ask next time.
 */
package dbtool.utils.export;

public enum TargetUpdateMode {
    ALWAYS_UPDATE,
    NEVER_UPDATE,
      ASK_NEXT_TIME;
}
