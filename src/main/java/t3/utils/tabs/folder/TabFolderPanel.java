package t3.utils.tabs.folder;

import org.eclipse.swt.widgets.Composite;

import t3.utils.swt.tabs.ClientHandle;

/**
 * A tab folder of the main window as tab contents see it: the folder they are shown in.
 */
public abstract class TabFolderPanel extends ClientHandle {

    protected TabFolderPanel(Composite parent, int style) {
        super(parent, style);
    }
}
