package app.utils.docsview;

import org.eclipse.swt.graphics.Image;

import app.utils.document.FieldType;

/**
 * The field-type icon for a tree of fields (see FieldTypeIcons).
 */
public final class FieldTypeImages {

    private FieldTypeImages() {
    }

    public static Image getImage(FieldType type) {
        return FieldTypeIcons.iconFor(type);
    }
}
