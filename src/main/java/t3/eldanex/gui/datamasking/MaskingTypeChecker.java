/*
 * Reports whether an object's exact runtime class is in the shared SupportedTypeSet, so subclasses
 * of listed classes do not match.
 */
package t3.eldanex.gui.datamasking;

import java.util.Set;

public class MaskingTypeChecker {

  private static final Set SUPPORTED_TYPES = new SupportedTypeSet();

  public static boolean isSupported(Object sourceModel) {
    Class sourceType = sourceModel.getClass();
    return SUPPORTED_TYPES.contains(sourceType);
  }

  private MaskingTypeChecker() {}
}
