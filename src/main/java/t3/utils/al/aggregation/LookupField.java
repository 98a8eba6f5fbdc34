/*
 * Adapts a column reference to the DataSource the result mapper reads: the source path is the
 * referenced field's name, the type comes from the reference, and the target name is the given
 * alias.
 */
package t3.utils.al.aggregation;

import t3.veltavio.mapping.DataSource;
import t3.utils.lineage.ColumnRef;
import app.utils.document.FieldType;

class LookupField implements DataSource
{
    final ColumnRef field;
    final String alias;
    LookupField(ColumnRef field, String alias) {
        this.field = field;
        this.alias = alias;
    }

    @Override
    public String getSourcePath() {
        return field.getSource().getFieldName();
    }

    @Override
    public FieldType getFieldType() {
        return field.getFieldType();
    }

    @Override
    public String getTargetName() {
        return alias;
    }
}
