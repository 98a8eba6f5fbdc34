package t3.veltavio.mapping;

import app.utils.document.FieldType;

/**
 * One column of a SQL import read into a document field: the column, the field's name and the
 * type the value is converted to. It is the DataSource a row is read through.
 */
public interface FieldMapping extends DataSource {

    String getSqlColumnName();

    String getMongoFieldName();

    FieldType getMongoType();

    @Override
    default String getSourcePath() {
        return getSqlColumnName();
    }

    @Override
    default FieldType getFieldType() {
        return getMongoType();
    }

    @Override
    default String getTargetName() {
        return getMongoFieldName();
    }
}
