package t3.eldanex.gui.chat;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents a field from a selected dataset with a boolean flag integrated
 * indicating whether the fields gets included in the subsequent chat with an
 * LLM ('selected') or not.
 */
public class FieldInfo {

    private final String fieldName;
    private final String fieldType;
    /**
     * New fields start selected and take part in the chat unless deselected.
     */
    private boolean selected = Boolean.TRUE;

    public FieldInfo(String fieldName, String fieldType) {

        this.fieldName = fieldName;
        this.fieldType = fieldType;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getFieldType() {
        return fieldType;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        return fieldName + "(" + fieldType + ")";
    }

    /**
     * The selection flag is carried over, so the copy looks exactly like the original.
     */
    public FieldInfo copy() {
        FieldInfo copy = new FieldInfo(fieldName, fieldType);
        copy.setSelected(selected);
        return copy;
    }

    /**
     * Keys must match those read by fromMap; selection is stored under "isSelected".
     */
    public Map toMap() {

        Map map = new HashMap();
        map.put("fieldName", fieldName);
        map.put("fieldType", fieldType);
        map.put("isSelected", selected);
        return map;
    }


    /**
     * @param fieldInfoMap map holding the field's name, type and optionally its selection
     * @return FieldInfo
     */
    public static FieldInfo fromMap(Map fieldInfoMap) {

        if (null == fieldInfoMap) {
            return null;
        }
        // Both name and type keys are required; a missing one gives null rather than a partial
        // field.
        if (!fieldInfoMap.containsKey("fieldName") || !fieldInfoMap.containsKey("fieldType")) {
            return null;
        }

        final String fieldName = (String) fieldInfoMap.get("fieldName");
        final String fieldType = (String) fieldInfoMap.get("fieldType");

        FieldInfo fieldInfo = new FieldInfo(fieldName, fieldType);

        // Only a real Boolean changes the selection; a missing or other-typed value leaves the
        // field selected.
        if (fieldInfoMap.containsKey("isSelected")) {
            final Object selectedStatus = fieldInfoMap.get("isSelected");
            if (selectedStatus instanceof Boolean) {
                fieldInfo.setSelected((Boolean) selectedStatus);
            }
        }
        return fieldInfo;
    }
}
