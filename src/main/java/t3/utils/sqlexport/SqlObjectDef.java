/*
 * Pairs a type descriptor with an identifier and a default-type flag, converting to and from a
 * plain map with the identifier stored as a string.
 */
package t3.utils.sqlexport;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import t3.veltavio.tosql.TypeDescriptor;

public class SqlObjectDef {
  private TypeDescriptor object;
  private UUID identifier;
  private boolean defaultType;

  public SqlObjectDef(TypeDescriptor object, UUID identifier, boolean defaultType) {
    this.object = object;
    this.identifier = identifier;
    this.defaultType = defaultType;
  }

  public TypeDescriptor getObject() {
    return object;
  }

  public UUID getIdentifier() {
    return identifier;
  }

  public boolean isDefaultType() {
    return defaultType;
  }

  public Map toMap() {
    Map dump = new HashMap();
    dump.put("object", object.toMap());
    dump.put("identifier", identifier.toString());
    dump.put("defaultType", defaultType);
    return dump;
  }

  /**
   * Expects the keys toMap writes; a missing defaultType fails on unboxing, and a malformed
   * identifier makes UUID.fromString throw IllegalArgumentException.
   */
  public static SqlObjectDef fromMap(Map dump) {
    TypeDescriptor typeDescriptor = TypeDescriptor.fromMap((Map) dump.get("object"));
    UUID identifier = UUID.fromString((String) dump.get("identifier"));
    boolean isDefault = (Boolean) dump.get("defaultType");
    return new SqlObjectDef(typeDescriptor, identifier, isDefault);
  }
}
