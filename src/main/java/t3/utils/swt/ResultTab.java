package t3.utils.swt;

import org.eclipse.swt.graphics.Color;

/**
 * A tab whose results are shown in another tab, which takes over its colour.
 */
@FunctionalInterface
public interface ResultTab {

    /** The colour the user gave the tab, or null. */
    Color getColor();
}
