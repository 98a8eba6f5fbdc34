/*
 * Holds a field editor and a masking tab in two package-visible fields.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingTab;
import t3.eldanex.gui.datamasking.datamaskinggui.editors.FieldEditor;

class RedoEntry {
    FieldEditor editor;
    MaskingTab tab;
}
