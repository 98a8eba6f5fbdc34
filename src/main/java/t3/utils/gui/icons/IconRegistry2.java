package t3.utils.gui.icons;

/**
 * The name most tabs use for the icon registry; getIcon, getImage and getIconPath are
 * IconRegistry's.
 */
public final class IconRegistry2 extends IconRegistry {

    private IconRegistry2() {}
}
