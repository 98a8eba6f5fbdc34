/*
 * Mapping option pane with one text field for the foreign key name used when data goes into a
 * separate SQL table. populate fills the field from a relation mapping, and save writes it back.
 * Any other mapping type shows an empty field and is never written.
 */
package t3.eldanex.gui.sqlexport;

import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.utils.sqlexport.mongomappings.MongoMapping;
import t3.utils.sqlexport.mongomappings.RelationMapping;

class SqlForeignKeyPane extends ComparisonSorter {

    private Text foreignKeyName;

    public SqlForeignKeyPane(Composite parent) {
        super(parent, "Store data in a new SQL table and create a link using a foreign key on the new table.");
        ((Label) addControl(new Label(this, SWT.WRAP))).setText("Foreign key name: ");
        foreignKeyName = (Text) addInput(new Text(this, SWT.BORDER));
        // Every text change marks the pane dirty, including text set by populate.
        foreignKeyName.addModifyListener(e -> markDirty());
    }

    @Override
    protected void populate(MongoMapping config) {
        String name="";
        if(config instanceof RelationMapping) {
            name= ((RelationMapping)config).getForeignKeyName();
        }
        foreignKeyName.setText(name);
    }

    @Override
    protected void save(MongoMapping config) {
        String foreignKey = foreignKeyName.getText();
        if(config instanceof RelationMapping) {
            RelationMapping mapping=(RelationMapping)config;
            // Writes only when the value differs, so saving an unchanged field leaves the mapping
            // untouched.
            if (!Objects.equals(mapping.getForeignKeyName(), foreignKey))
                mapping.setForeignKeyName(foreignKey);
        }
    }

}
