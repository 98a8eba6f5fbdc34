/*
 * Lists the two values of the collation "alternate" option, each with a label for the UI and the
 * string to store. The static map pairs each label with its value for a dropdown, and the lookup
 * methods turn a stored string back into a constant or into an error text.
 */
package t3.eldanex.gui.index.options;

import java.util.LinkedHashMap;
import java.util.Map;

public enum CollationAlternate2 {
  NON_IGNORABLE("non-ignorable - Whitespace and punctuation are considered base characters.", "non-ignorable"),
  SHIFTED("shifted - Whitespace and punctuation are not considered base characters.", "shifted");

  private final String description;
  private final String value;
  /**
   * Built once in the static block and shared by every caller.
   */
  private static final Map alternateMapForDropdown = new LinkedHashMap();

  static {
    // Put first so the insertion order of the LinkedHashMap puts "(not set)" at the top of the
    // dropdown; it maps to the empty string.
    alternateMapForDropdown.put("(not set)", "");
    alternateMapForDropdown.put(NON_IGNORABLE.getDescription(), NON_IGNORABLE.getValue());
    alternateMapForDropdown.put(SHIFTED.getDescription(), SHIFTED.getValue());

  }

  private CollationAlternate2(String description, String value) {
    this.description = description;
    this.value = value;
  }

  public String getDescription() {
    return description;
  }

  public String getValue() {
    return value;
  }

  /**
   * Matching is exact and case-sensitive: "shifted" gives SHIFTED, while "Shifted", an unknown
   * string or null gives null.
   */
  public static CollationAlternate2 getAlternate(String alternateValue) {
    for (CollationAlternate2 alternate : CollationAlternate2.values()) {
      if (alternate.getValue().equals(alternateValue)) {
        return alternate;
      }
    }
    return null;
  }

  public static boolean hasAlternate(String alternateValue) {
    return getAlternate(alternateValue) != null;
  }

  /**
   * The message lists every constant's description, one per line.
   */
  public static String getAlternateErrorMessage() {
    StringBuilder sb = new StringBuilder();
    sb.append("The value of \"")
        .append("alternate")
        .append("\" must be 'String'.\n")
        .append("\nPlease choose a valid value from the following:\n");

    for (CollationAlternate2 alternate : CollationAlternate2.values()) {
      sb.append(alternate.getDescription()).append("\n");
    }
    return sb.toString();
  }

  /**
   * Returns the shared map itself, so a change made by one caller is seen by all later callers.
   */
  public static Map getAlternateMapForDropdown() {
    return alternateMapForDropdown;
  }
}
