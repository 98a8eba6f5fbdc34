/*
 * Names one field mapping as a pair of parent and child names, identified by a field id that can
 * be changed. Plain labels join the names with " > ", so "orders" and "total" give "orders >
 * total". The styled text and the parent and child labels resolve the id through
 * ConnectionManager.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.UUID;

import org.eclipse.jface.viewers.StyledString;

import t3.utils.BinaryTypeNames;
import app.utils.connman.ConnectionManager;
import dbtool.utils.export.ExportNameProvider;

public class FieldMapping implements ExportNameProvider {
    private final String parentName;
    private final String childName;
    private       UUID fieldId;

    public FieldMapping(String parentName, String childName, UUID id) {
        this.parentName = parentName;
        this.childName = childName;
        this.fieldId = id;
    }

    public UUID getFieldId() {
        return fieldId;
    }

    public void setFieldId(UUID fieldId) {
        this.fieldId = fieldId;
    }

    @Override
    public String getLabel() {
        return parentName + " > " + childName;
    }

    @Override
    public StyledString getStyledText() {
        StyledString styled = BinaryTypeNames.toStyledString(parentName, parentLabel());
        styled.append(" > ");
        styled.append(BinaryTypeNames.toStyledString(childName, childLabel()));
        return styled;
    }

    @Override
    public String getParentName() {
        return parentName;
    }

    @Override
    public String getChildName() {
        return childName;
    }

    /**
     * The lookup runs on every call, so a setFieldId change shows up in the next label.
     */
    @Override
    public String parentLabel() {
        return parentLabelOf(ConnectionManager.getInstance().findById(fieldId));
    }

    @Override
    public String childLabel() {
        return childLabelOf(ConnectionManager.getInstance().findById(fieldId));
    }
}
