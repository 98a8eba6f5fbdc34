/*
 * Lists the five levels of the collation "strength" option, each with a label for the UI and the
 * int to store. A static map pairs each label with its value for a dropdown, and getStrength and
 * hasStrength check a stored int against the known levels.
 */
package t3.eldanex.gui.index.options;

import java.util.LinkedHashMap;
import java.util.Map;

public enum CollationStrength2 {
  LEVEL_1("1 - Comparisons of the base characters only.", 1),
  LEVEL_2("2 - Comparisons up to secondary differences such as diacritics.", 2),
  LEVEL_3("3 - Comparisons up to tertiary differences, such as case and letter variants.", 3),
  LEVEL_4("4 - Limited for specific use case to consider punctuation.", 4),
  LEVEL_5("5 - Identical Level. Limited for specific use case of tie breaker.", 5);
  private final String description;
  private final int value;
  /**
   * The values are mixed: the "(not set)" entry maps to the String "" and the level entries map to
   * Integer objects, so readers of the map must handle both types.
   */
  private static final Map strengthForDropdownOptions = new LinkedHashMap();

  static {
    // Inserted first so the LinkedHashMap lists it first in the dropdown.
    strengthForDropdownOptions.put("(not set)", "");
    strengthForDropdownOptions.put(LEVEL_1.getDescription(), LEVEL_1.getValue());
    strengthForDropdownOptions.put(LEVEL_2.getDescription(), LEVEL_2.getValue());
    strengthForDropdownOptions.put(LEVEL_3.getDescription(), LEVEL_3.getValue());
    strengthForDropdownOptions.put(LEVEL_4.getDescription(), LEVEL_4.getValue());
    strengthForDropdownOptions.put(LEVEL_5.getDescription(), LEVEL_5.getValue());

  }

  private CollationStrength2(String description, int value) {
    this.description = description;
    this.value = value;
  }

  public String getDescription() {
    return description;
  }

  public int getValue() {
    return value;
  }

  /**
   * Each level's value equals its number, so 3 gives LEVEL_3, while 0 or 6 give null.
   */
  public static CollationStrength2 getStrength(int strengthValue) {
    for (CollationStrength2 strength : CollationStrength2.values()) {
      if (strength.getValue() == strengthValue) {
        return strength;
      }
    }
    return null;

  }

  public static boolean hasStrength(int strengthValue) {
    return getStrength(strengthValue) != null;
  }

  /**
   * Each level's description is appended on its own line after the heading.
   */
  public static String getStrengthErrorMessage() {
    StringBuilder sb = new StringBuilder();
    sb.append("The value of \"")
        .append("strength")
        .append("\" must be 'Integer'.\n")
        .append("\nPlease choose a valid value from the following:\n");
    for (CollationStrength2 strength : CollationStrength2.values()) {
      sb.append(strength.getDescription()).append("\n");
    }
    return sb.toString();
  }

  /**
   * Returns the shared static map, not a copy.
   */
  public static Map getStrengthMapForDropDownOptions() {
    return strengthForDropdownOptions;
  }
}
