/*
 * Lists the index key types a user can pick, each with a display description and the value stored
 * in the index key document. Ascending and descending store the Integers 1 and -1, and the other
 * types store strings. A type can carry a server version before which it is offered, and
 * fromValue, the error text and the editor all filter through isAvailableInCurrentVersion.
 */
package t3.eldanex.gui.index.options;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import t3.utils.connman.version.ServerVersion;
import app.utils.document.FieldType;

public enum IndexType {
  ASCENDING( "1 (asc)", 1), DESCENDING( "-1 (desc)", -1), HASHED("hashed", "hashed"), TEXT("text", "text"), SPHERE_2D("2dsphere", "2dsphere"), D2("2d", "2d"), GEOHAYSTACK("geoHaystack", "geoHaystack", ServerVersion.of(4, 9, 0));

  private final String description;
  private final Object value;
  /**
   * Null means the type is offered for every server version.
   */
  private final ServerVersion availableBeforeOfVersion;

  private IndexType(String description, Object value, ServerVersion availableBeforeOfVersion) {
    this.description = description;
    this.value = value;
    this.availableBeforeOfVersion = availableBeforeOfVersion;
  }

  private IndexType(String description, Object value) {
    this(description, value, null);
  }

  public String getDescription() {
    return description;
  }

  public Object getValue() {
    return value;
  }

  /**
   * Numbers are first reduced to int so that a stored Long or Double still equals the Integer
   * value: 1.0 or 1L becomes 1 and gives ASCENDING, and -1.0 gives DESCENDING. A number with a
   * fractional part, such as 1.5, gives null.
   */
  public static IndexType fromValue(Object value, ServerVersion mongoServerVersion) {
    if (value instanceof Number) {
      Number v = (Number) value;
      // True when the number has a fractional part, which is the case that gets rejected.
      boolean isRightType = v.doubleValue()%1 != 0;
      if (isRightType) {
        return null;
      }

      value = v.intValue();
    }

    for (IndexType indexType : IndexType.values()) {
      // A match is also dropped if the type is not available for the given version, so
      // "geoHaystack" gives null on a server at or above 4.9.0.
      if (indexType.getValue().equals(value) && indexType.isAvailableInCurrentVersion(mongoServerVersion)) {
        return indexType;
      }
    }
    return null;
  }

  public static IndexType fromDescription(String description) {
    for (IndexType indexType : IndexType.values()) {
      if (indexType.getDescription().equals(description)) {
        return indexType;
      }
    }
    return null;
  }

  /**
   * Logs and returns false for a null version, so with no version no type counts as available.
   */
  public boolean isAvailableInCurrentVersion(ServerVersion mongoServerVersion) {
    if (mongoServerVersion == null) {
      Logger.error("Unexpected error: mongo server version is null. No indexTypes are generated");
      return false;
    }

    return availableBeforeOfVersion  == null || mongoServerVersion.isLowerThan(availableBeforeOfVersion);
  }

  /**
   * Get error message when they are invalid index type
   *
   * @param fieldName
   * @param mongoServerVersion
   * @return error message
   */
  public static String invalidIndexTypeError(String fieldName, ServerVersion mongoServerVersion) {
    StringBuilder sb = new StringBuilder(String.format(
        "Field \"%s\" contains invalid index type.%n%nPlease choose a valid value from the following:%n%n", fieldName));

    List<IndexType> indexTypes = Arrays.stream(IndexType.values())
        .filter(it -> it.isAvailableInCurrentVersion(mongoServerVersion)).collect(Collectors.toList());


    // Each line reads, for example, "1 for using 1 (asc)" or "hashed for using hashed".
    for (IndexType indexType : indexTypes) {
      sb.append(indexType.getValue())
          .append(" for using ")
          .append(indexType.getDescription())
          .append(System.lineSeparator());
    }

    return sb.toString();
  }

  public FieldType toFieldType() {
    // Only ASCENDING and DESCENDING hold Integer values, so they map to NUMBER_INT and every other
    // type maps to STRING.
    return getValue() instanceof Integer ? FieldType.NUMBER_INT : FieldType.STRING;
  }
}
