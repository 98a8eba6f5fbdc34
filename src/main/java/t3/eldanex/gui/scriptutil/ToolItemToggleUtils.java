/*
 * Builds Runnables that copy a supplier's boolean into a ToolItem's selection and swap the item's
 * image between its original image and a second image each time they run.
 */
package t3.eldanex.gui.scriptutil;

import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolItem;

public class ToolItemToggleUtils {

    public static Runnable createToggleAction(ToolItem toolItem, Supplier<Boolean> isCheckedSupplier) {
        return createToggleAction(toolItem, null, isCheckedSupplier);
    }

    public static Runnable createToggleAction(ToolItem item, Image checkedImage, Supplier<Boolean> isCheckedSupplier) {
        Display display = item.getDisplay();
        Image defaultImage = item.getImage();
        // When no image is given, a grayed copy of the item's image is made and disposed together
        // with the item; a caller-supplied image is left for the caller to dispose.
        if (checkedImage == null && defaultImage != null) {
            checkedImage = new Image(display, defaultImage, SWT.IMAGE_GRAY);
            Image checkedImageCopy = checkedImage;
            item.addDisposeListener(e -> checkedImageCopy.dispose());
        }
        Image finalCheckedImage = checkedImage;
        return () -> {
            item.setSelection(isCheckedSupplier.get());
            // A selected item shows its original image and an unselected one shows the second
            // image; a null image leaves the current image in place.
            if (item.getSelection()) {
                if (defaultImage != null) {
                    item.setImage(defaultImage);
                }
            } else {
                if (finalCheckedImage != null) {
                    item.setImage(finalCheckedImage);
                }
            }
        };
    }
}
