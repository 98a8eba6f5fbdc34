/*
 * Builds one DocumentField from the current row. It indexes the row's columns by name and walks
 * the requested data sources in order. Each matching cell is either converted to the source's
 * field type or handed to the context's field processor. DocumentBuilder then assembles the
 * result, and any failure is logged and rethrown.
 */
package app.veltavio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.pmw.tinylog.Logger;

import t3.veltavio.access.Database;
import t3.veltavio.columns.ColumnInfo;
import t3.veltavio.columns.RowSchema;
import t3.veltavio.mapping.DataSource;
import app.utils.document.DocumentBuilder;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.document.FieldType;
import t3.utils.export.tabletree.EmptyDocumentException;
import t3.utils.export.tabletree.ExportException;
import t3.utils.export.tabletree.OmitDocumentException;

/**
 * Used during reading, this class maps multiple JDBC cell values to a single DocumentField through
 * the DocumentBuilder.
 */
public final class ResultMapper {
  final Database table;

  public ResultMapper(final Database table) {
    this.table = table;
  }

  public DocumentField mapRecords(
      final RowSchema cursor,
      final ReadContext context,
      final List columns)
      throws OmitDocumentException, EmptyDocumentException, ExportException {
    try {
      // For duplicate column names the last index wins, since later puts overwrite earlier ones.
      Map colNameToIndex = new HashMap<>();
      ColumnInfo[] columnInfos = cursor.getColumns();
      for (int col = 0; col < columnInfos.length; col++) {
        colNameToIndex.put(cursor.getColumnName(col), col);
      }
      List fields = new ArrayList<>(columnInfos.length);
      List missingColumnNames = new ArrayList<>();
      // Find column positions within the read results and map them to their field column.
      for (DataSource fieldColumn : (List<DataSource>) columns) {
        // Missing source columns are collected instead of failing at once, so the error names all
        // of them together.
        if (!colNameToIndex.containsKey(fieldColumn.getSourcePath())) {
          missingColumnNames.add(fieldColumn.getSourcePath());
        } else {
          int colIndex = (Integer) colNameToIndex.get(fieldColumn.getSourcePath());
          // Skip columns without column info.
          if (columnInfos[colIndex] == null) {
            continue;
          }
          ColumnInfo fieldInfo = columnInfos[colIndex];
          String fieldName = cursor.getColumnName(colIndex);
          // Cells that need processing go to the field processor, which adds its own fields
          // through the callback. The other cells are converted directly.
          if (!columnInfos[colIndex].needsProcessing()) {
            try {
              fields.add(
                  new DocumentField2(
                      fieldColumn.getTargetName(),
                      fieldColumn.getFieldType(),
                      this.convertValue(fieldInfo, fieldColumn.getFieldType())));
            } catch (Exception e) {
              // A failed conversion goes to the bad-field handler, which may add a replacement
              // field or none, and the loop carries on with the next column.
              context.getBadFieldHandler().handleBadField(fields::add, fieldColumn, fieldName, e);
            }
          } else {
            context.getFieldProcessor().process(fieldColumn, fields::add);
          }
        }
      }
      if (!missingColumnNames.isEmpty()) {
        // Fields already built are discarded when any source column is absent.
        throw new RuntimeException(
            "The following columns are unavailable: " + String.join(", ", missingColumnNames));
      }
      return new DocumentBuilder(context).build(fields);
    } catch (Exception e) {
      Logger.warn(e);
      throw e;
    }
  }

  private Object convertValue(final ColumnInfo columnInfo, final FieldType targetType) {
    // The converter is chosen by the source's target type, so the same cell may become a string, a
    // number or a date depending on the mapping.
    ValueConverter converter = ValueConverter.forType(targetType);

    return columnInfo.getValue().visit(new StageNode(this, converter, columnInfo.getValue()));
  }
}
