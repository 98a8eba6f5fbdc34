package app.utils.docsview;

import org.eclipse.swt.graphics.Image;

import app.utils.document.FieldType;

/**
 * The field-type icon for a button or menu entry that picks a type (see FieldTypeIcons).
 */
public final class TypeImages {

    private TypeImages() {
    }

    public static Image imageFor(FieldType type) {
        return FieldTypeIcons.iconFor(type);
    }
}
