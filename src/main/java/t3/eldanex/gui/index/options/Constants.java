package t3.eldanex.gui.index.options;

/**
 * The list of constants used in this UI
 */
public interface Constants {

  /**
   * Shared limit value for this UI.
   */
  public static final int LIMIT = 100;

}
