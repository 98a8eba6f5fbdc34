package t3.utils.swt;

/**
 * The name some views use for LayoutBuilder; its factories and setters are LayoutBuilder's.
 */
public final class GridLayoutBuilder extends LayoutBuilder {

    private GridLayoutBuilder() {
        super(false);
    }
}
