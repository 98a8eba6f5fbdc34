/*
 * Maps column value kinds to document field types and offers the lists a caller can use to
 * restrict that mapping. It also has helpers that look up exactly one table's metadata and read
 * every row of a table. toFieldType runs the kind through mapValueType and falls back to UNDEFINED
 * when the column is null or the result is not in the allowed list.
 */
package app.veltavio;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

import t3.veltavio.access.MetadataConnection;
import t3.veltavio.access.RowCursor;
import t3.veltavio.access.TableRecord;
import t3.veltavio.columns.ColumnType;
import t3.veltavio.columns.ValueKind;
import app.utils.document.FieldType;

/**
 * Central type mapping between column value kinds and field types. Utility helpers for reading
 * table metadata and rows are also declared here.
 */
public class FieldTypes {

  public static final List fullTypes;
  public static final List limitedTypes;

  static {
    List allList =
        Lists.newArrayList(
            FieldType.STRING,
            FieldType.NUMBER,
            FieldType.NUMBER_INT,
            FieldType.NUMBER_LONG,
            FieldType.NUMBER_DECIMAL,
            FieldType.BOOLEAN,
            FieldType.DATE,
            FieldType.BINARY,
            FieldType.REGEX,
            FieldType.OBJECT_ID,
            FieldType.ARRAY,
            FieldType.OBJECT,
            FieldType.NULL);
    // The full list minus ARRAY, OBJECT and NULL.
    List limitedList =
        Lists.newArrayList(
            FieldType.STRING,
            FieldType.NUMBER,
            FieldType.NUMBER_INT,
            FieldType.NUMBER_LONG,
            FieldType.NUMBER_DECIMAL,
            FieldType.BOOLEAN,
            FieldType.DATE,
            FieldType.BINARY,
            FieldType.REGEX,
            FieldType.OBJECT_ID);
    // Both lists are sorted by description first, and UNDEFINED is then inserted at index 0, so it
    // comes first whatever its description is. The lists are wrapped as unmodifiable afterwards.
    allList.sort(Comparator.comparing(FieldType::getDescription));
    limitedList.sort(Comparator.comparing(FieldType::getDescription));
    allList.add(0, FieldType.UNDEFINED);
    limitedList.add(0, FieldType.UNDEFINED);
    fullTypes = Collections.unmodifiableList(allList);
    limitedTypes = Collections.unmodifiableList(limitedList);
  }

  public static TableRecord findSingleTable(MetadataConnection connection, TableInfo info)
      throws MetadataException {
    return findSingleTableByName(
        connection, info.getCatalog(), info.getSchema(), info.getTable());
  }

  public static TableRecord findSingleTableByName(
      MetadataConnection connection, String catalog, String schema, String tableName) throws MetadataException {
    List<TableRecord> metaList = connection.findTables(catalog, schema, tableName, null);
    // Zero matches and several matches both fail. The message lists the qualified names found, and
    // leaves that list out when nothing matched.
    if (metaList.size() != 1) {
      String searchFor = qualifiedName(catalog, schema, tableName);
      List resultNames = (List)metaList.stream().map(meta -> qualifiedName(meta.getCatalog(), meta.getSchema(), meta.getName())).collect(Collectors.toList());

      throw new MetadataException("Error when trying to read metadata for table " + searchFor + ". Expected one result but got " + metaList.size() + "."
          + (!metaList.isEmpty() ? " The results are: " + StringUtils.join(resultNames, ", ") + "." : ""));
    }
    return metaList.get(0);
  }

  public static List readAllRows(MetadataConnection connection, String tableName) {
    // Try-with-resources closes the cursor even when readAll throws.
    try (final RowCursor cursor = connection.openTable(tableName)) {
      return cursor.readAll();
    }
  }

  public static FieldType toFieldType(ColumnType column, List allowedFieldTypes) {
    FieldType fieldType;
    if (column == null) {
      fieldType = FieldType.UNDEFINED;
    } else {
      fieldType = mapValueType(column);

      // For example, with a list that lacks NUMBER_LONG, an INT64 column yields UNDEFINED instead.
      if (!allowedFieldTypes.contains(fieldType)) {
        fieldType = FieldType.UNDEFINED;
      }
    }
    return fieldType;
  }

  private static FieldType mapValueType(ColumnType column) {
    ValueKind valueType = column.getValueKind();
    switch (valueType) {
      case BOOL:
        return FieldType.BOOLEAN;
      case STRING:
        return FieldType.STRING;
      case BYTES:
        return FieldType.BINARY;
      case TIMESTAMP:
        return FieldType.DATE;
      case INT32:
        return FieldType.NUMBER_INT;
      case INT64:
        return FieldType.NUMBER_LONG;
      case DECIMAL:
        return FieldType.NUMBER_DECIMAL;
      case DOUBLE:
        return FieldType.NUMBER;

      case JSON:
        return FieldType.UNDEFINED;
      // Kinds not listed above are logged as errors and read as STRING rather than failing.
      default:
        {
          Logger.error("Unhandled target type: " + valueType);
          return FieldType.STRING;
        }
    }
  }

  /**
   * Joins with a dot and skips null parts: ("a", "b") gives "a.b", ("a", null) gives "a", and two
   * nulls give null.
   */
  public static String joinNames(String main, String sub) {
    String name;
    if (main == null && sub == null) {
      name = null;
    } else if (sub == null) {
      name = main;
    } else if (main == null) {
      name = sub;
    } else {
      name = main + "." + sub;
    }
    return name;
  }

  /**
   * Null parts are dropped before joining, so (null, "public", "users") gives "public.users", and
   * three nulls give an empty string.
   */
  private static String qualifiedName(String catalog, String schema, String tableName) {
    return Lists.newArrayList(catalog, schema, tableName)
        .stream()
        .filter(Objects::nonNull)
        .collect(Collectors.joining("."));
  }
}
