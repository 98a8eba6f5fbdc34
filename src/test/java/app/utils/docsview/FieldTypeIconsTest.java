package app.utils.docsview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Optional;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;

import app.utils.document.FieldType;

/**
 * The field-type icons in front of each value of the document trees and tables: every type with
 * an icon finds its image on the class path, and a value type shows as its 16x16 icon.
 */
class FieldTypeIconsTest {

    @Test
    void everyTypeIconIsOnTheClassPathAndLoads() {
        Display.getDefault();
        for (FieldType type : FieldType.values()) {
            Optional<String> path = FieldTypeIcons.get().findIconPath(type);
            if (path.isPresent()) {
                assertNotNull(getClass().getClassLoader().getResource(path.get()), type + ": " + path.get());
            }
        }
        Image string = FieldTypeIcons.iconFor(FieldType.STRING);
        assertEquals(16, string.getBounds().width);
        assertNull(FieldTypeIcons.get().findIconPath(null).orElse(null));
    }
}
