/*
 * Wraps an ExportSource and exposes its connection, database and collection names and descriptions
 * as labels for the views, in plain and styled form. Nothing is cached, so every call reads the
 * current values from the source.
 */
package t3.eldanex.gui.model;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.StyledString;

import dbtool.utils.export.ExportNameProvider;
import t3.utils.export.source.ExportSource;
import t3.utils.BinaryTypeNames;

public class SourceDescriptor implements ExportNameProvider {

    // field name is looked up by reflection in ScriptJob.registerConverters
    private final ExportSource aaU;

    public SourceDescriptor(ExportSource exportSource) {

        this.aaU = exportSource;
    }

    /**
     * The database is appended only when it is not blank, and the collection only under a
     * non-blank database. For example, connection c, database d and collection x give "c > d > x",
     * while a blank database gives just "c" even with a collection name.
     */
    public String getLabel() {

        StringBuilder label = new StringBuilder(this.getConnectionName());
        if(StringUtils.isNotBlank(this.getDatabaseName())) {
            label.append(" > ").append(this.getDatabaseName());
            if(StringUtils.isNotBlank(this.getCollectionName())) {
                label.append(" > ").append(this.getCollectionName());
            }
        }

        return label.toString();
    }

    /**
     * Uses the same layout as getLabel, but the database and collection parts are styled by
     * BinaryTypeNames using their descriptions.
     */
    public StyledString getStyledLabel() {

        StyledString label = new StyledString(this.getConnectionName());
        if(StringUtils.isNotBlank(this.getDatabaseName())) {
            label.append(" > ").append(BinaryTypeNames.styled(this.getDatabaseName(), this.getDatabaseType()));
            if(StringUtils.isNotBlank(this.getCollectionName())) {
                label.append(" > ").append(BinaryTypeNames.styled(this.getCollectionName(), this.getCollectionType()));
            }
        }

        return label;
    }

    @Override
    public String getDatabaseName() {

        return aaU.getDatabaseName();
    }

    @Override
    public String getCollectionName() {

        return aaU.getCollectionName();
    }

    /**
     * Returns the source's database description, which getStyledLabel passes to
     * BinaryTypeNames.styled.
     */
    public String getDatabaseType() {
        return aaU.getDatabaseDescription();
    }

    public String getCollectionType() {
        return aaU.getCollectionDescription();
    }

    public String getConnectionName() {

        return aaU.getConnectionName();
    }
}
