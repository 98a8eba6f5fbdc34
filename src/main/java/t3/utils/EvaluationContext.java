/*
 * Defines how document field values are read, typed, formatted and converted, and how display
 * formats are chosen. Two of its formatting defaults reduce to formatValue.
 */
package t3.utils;

import app.utils.document.DocumentField2;
import app.utils.document.FieldType;
import dbtool.utils.export.ExportFormat;

public interface EvaluationContext {
    Object getDefaultValue(FieldType fieldType);

    Object getValueOf(DocumentField2 documentField);
    
    FieldType getDatatypeOf(Object value);

    boolean isDatatypeCompatible(String newTypeName, FieldType oldType);

    FieldType[] getDatatypesByDisplayOrder();

    String getDisplayValue(DocumentField2 documentField);

    String getTextValue(DocumentField2 documentField);
    
    String formatValue(Object value, boolean quotesForStrings);
    
    /**
     * Display text quotes strings, while cell text from formatCell leaves them unquoted.
     */
    default String formatForDisplay(Object value) {
        return formatValue(value, true);
    }

    default String formatCell(DocumentField2 f) {
        return formatValue(f.getValue(), false);
    }

    /**
     * Ignores its argument and always returns an empty string.
     */
    default String formatEmpty(Object value) {
        return "";
    }

    boolean isNull(DocumentField2 documentField);

    String getFormatName();

    DisplayFormat getDefaultFormat();

    DisplayFormat createFormat(ExportFormat exportFormat);

    Object convert(FieldType fromType, Object value, FieldType toType);
}
