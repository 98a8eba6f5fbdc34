/*
 * Holds the SQL format and the type objects an export uses, one default object per SqlType plus a
 * list of custom objects, and round-trips them through plain maps. toMap writes default types and
 * default objects as two lists that fromMap pairs back up by position.
 */
package t3.utils.sqlexport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import app.veltavio.SqlFormat;
import t3.veltavio.tosql.SqlType;
import t3.veltavio.tosql.TypeDescriptor;

public class SqlExportConfig {
  private final SqlFormat sqlFormat;
  private final Map<SqlType, SqlObjectDef> defaultObjects;
  private final List<SqlObjectDef> customObjects;

  public SqlExportConfig(SqlFormat sqlFormat) {
    this.sqlFormat = sqlFormat;
    this.customObjects = new ArrayList<>();
    this.defaultObjects = new HashMap<>();
    for(SqlType sqlType : SqlType.values()) {
      // Each default gets a fresh random identifier, so identifiers differ between configs built
      // this way.
      SqlObjectDef def = new SqlObjectDef(new TypeDescriptor(sqlType), UUID.randomUUID(), true);
      this.defaultObjects.put(sqlType, def);
    }
  }

  /**
   * Stores the given map and list themselves, so addCustomObject and removeCustomObject change the
   * caller's list.
   */
  public SqlExportConfig(SqlFormat sqlFormat, Map<SqlType, SqlObjectDef> defaults, List<SqlObjectDef> invites) {
    this.sqlFormat = sqlFormat;
    this.defaultObjects = defaults;
    this.customObjects = invites;
  }

  public SqlFormat getSqlFormat() {
    return sqlFormat;
  }

  public SqlObjectDef getObjectFor(SqlType sqlType) {
    return defaultObjects.get(sqlType);
  }

  public List<SqlObjectDef> getDefaultObjects() {
    // A new list each call, in HashMap order; changing it leaves the config as it was.
    return new ArrayList<>(defaultObjects.values());
  }

  public List<SqlObjectDef> getCustomObjects() {
    // Returns the live list, unlike getDefaultObjects.
    return customObjects;
  }

  public List<SqlObjectDef> getAllObjects() {
    // Defaults first, then custom objects in insertion order.
    List<SqlObjectDef> allObjects = new ArrayList<>(defaultObjects.values());
    allObjects.addAll(customObjects);
    return allObjects;
  }

  public void addCustomObject(SqlObjectDef sqlObjectDef) {
    customObjects.add(sqlObjectDef);
  }

  public void removeCustomObject(SqlObjectDef sqlObjectDef) {
    customObjects.remove(sqlObjectDef);
  }

  public Map toMap() {
    Map dump = new HashMap();
    dump.put("sqlFormat", sqlFormat.name());
    // keySet and values of the same unchanged HashMap iterate in matching order, so entry i of
    // defaultTypes belongs with entry i of defaultObjects.
    dump.put("defaultTypes", defaultObjects.keySet().stream().map(SqlType::name).collect(Collectors.toList()));
    dump.put("defaultObjects", defaultObjects.values().stream().map(SqlObjectDef::toMap).collect(Collectors.toList()));
    dump.put("customObjects", customObjects.stream().map(SqlObjectDef::toMap).collect(Collectors.toList()));
    return dump;
  }

  public static SqlExportConfig fromMap(Map dump) {
    SqlFormat sqlFormat = SqlFormat.fromString((String) dump.get("sqlFormat"));
    // A missing list fails with NullPointerException, and elements of another type with
    // ClassCastException.
    List<SqlType> types = ((List<String>) dump.get("defaultTypes")).stream().map(SqlType::valueOf).collect(Collectors.toList());
    List<SqlObjectDef> objects = ((List<Map>) dump.get("defaultObjects")).stream().map(SqlObjectDef::fromMap).collect(Collectors.toList());
    Map<SqlType, SqlObjectDef> objectMap = new HashMap<>();
    int i = 0;
    // Pairs by position, types[0] with objects[0] and so on; extra objects are ignored, and fewer
    // objects than types throws IndexOutOfBoundsException.
    for(SqlType type : types) {
      objectMap.put(type, objects.get(i));
      i++;
    }
    List<SqlObjectDef> customObjects = ((List<Map>) dump.get("customObjects")).stream().map(SqlObjectDef::fromMap).collect(Collectors.toList());

    return new SqlExportConfig(sqlFormat, objectMap, customObjects);
  }
}
