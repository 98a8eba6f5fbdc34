package t3.utils.gui;

import org.eclipse.swt.custom.CTabFolder;

/**
 * A tab with a folder of result tabs, which window commands such as "close result tab" act on
 * while it has the focus.
 */
public interface ResultsFolderProvider {

    /** The results folder while it has the focus and holds tabs, else null. */
    CTabFolder getVisibleResults();
}
