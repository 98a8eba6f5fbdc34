package t3.utils.gui;

import org.eclipse.jface.bindings.keys.SWTKeySupport;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * A menu item of the application's context menus. Items without an icon get a blank one, so
 * their labels line up with the items that have icons, and the accelerator can be written into
 * the label, since pop-up menus do not show accelerators by themselves on every platform.
 */
public class ContextMenuItem extends MenuItem {

    private static final int ICON_SIZE = 16;

    private static Image blankImage;

    private String label = "";
    private String acceleratorText;

    public ContextMenuItem(Menu parent, int style) {
        super(parent, style);
    }

    /** A push item with the text that runs the listener when chosen. */
    public static ContextMenuItem create(String text, Menu menu, Listener listener) {
        ContextMenuItem item = new ContextMenuItem(menu, SWT.PUSH);
        item.setText(text);
        item.addListener(SWT.Selection, listener);
        return item;
    }

    public static ContextMenuItem createItem(String text, Menu menu, Listener listener) {
        return create(text, menu, listener);
    }

    public static ContextMenuItem createActionItem(String text, Menu menu, Listener listener) {
        return create(text, menu, listener);
    }

    /** SWT allows subclasses of its widgets only when they say so. */
    @Override
    protected void checkSubclass() {
    }

    @Override
    public void setText(String text) {
        label = text == null ? "" : text;
        super.setText(acceleratorText == null ? label : label + "\t" + acceleratorText);
    }

    /**
     * Sets the accelerator; with showInLabel the key is also written after the label, where a
     * pop-up menu shows it.
     */
    public void setAccelerator(int accelerator, boolean showInLabel) {
        setAccelerator(accelerator);
        acceleratorText = showInLabel && accelerator != 0
                ? SWTKeySupport.getKeyFormatterForPlatform().format(SWTKeySupport.convertAcceleratorToKeyStroke(accelerator))
                : null;
        setText(label);
    }

    /** Puts a separator line directly above this item. */
    public void addSeparator() {
        Menu menu = getParent();
        new MenuItem(menu, SWT.SEPARATOR, menu.indexOf(this));
    }

    /** Gives the item the blank icon when it has none, so its label lines up with the others. */
    public void setEmptyImage() {
        if (getImage() == null && (getStyle() & SWT.SEPARATOR) == 0) {
            setImage(blankImage(getDisplay()));
        }
    }

    public void setBlankImage() {
        setEmptyImage();
    }

    public void applyDefaults() {
        setEmptyImage();
    }

    public void applyStyle() {
        setEmptyImage();
    }

    public void configure() {
        setEmptyImage();
    }

    public void initialize() {
        setEmptyImage();
    }

    private static Image blankImage(Display display) {
        if (blankImage == null || blankImage.isDisposed()) {
            ImageData data = new ImageData(ICON_SIZE, ICON_SIZE, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
            data.alphaData = new byte[ICON_SIZE * ICON_SIZE];
            blankImage = new Image(display, data);
        }
        return blankImage;
    }
}
