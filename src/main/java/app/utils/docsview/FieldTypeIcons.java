package app.utils.docsview;

import org.eclipse.swt.graphics.Image;

import app.utils.document.FieldType;

/**
 * The 16x16 field-type icons the document trees and tables show in front of a value, for the
 * current theme. One shared cache; the images are shared and must not be disposed by callers.
 */
public final class FieldTypeIcons {

    private static FieldTypeIconCache instance;

    private FieldTypeIcons() {
    }

    /** The cache of the 16x16 icons. */
    private static final class SmallIcons extends FieldTypeIconCache {
        @Override
        protected String getThemeFolder() {
            return "16x16/";
        }
    }

    static synchronized FieldTypeIconCache get() {
        if (instance == null)
            instance = new SmallIcons();
        return instance;
    }

    /** The icon of the type, or null for a type without one. */
    public static Image iconFor(FieldType type) {
        return get().iconFor(type);
    }
}
