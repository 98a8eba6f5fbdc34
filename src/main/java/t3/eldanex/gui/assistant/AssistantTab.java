package t3.eldanex.gui.assistant;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection2;
import t3.eldanex.gui.ai.helper.AiHelperPanel;
import t3.utils.ClipboardUtil;
import t3.utils.swt.tabs.AppTabItem;
import t3.utils.swt.tabs.ClientHandle;
import t3.utils.swt.tabs.TabContentComposite;

/**
 * The AI assistant as a tab of its own: the AI helper filling the tab, writing queries for the
 * connection, database and collection selected in the tree when it was opened. With no editor
 * beside it, Apply copies the query to the clipboard, and Close closes the tab.
 */
public class AssistantTab extends TabContentComposite {

    private AiHelperPanel helper;

    private AssistantTab(ClientHandle parent) {
        super(parent, SWT.NONE);
        setTitle("AI Assistant");
        setLayout(new FillLayout());
    }

    /**
     * Puts the tab on the item first: the helper names its panel after the tab item it sits on.
     */
    public static AssistantTab create(ClientHandle parent, AppTabItem item) {
        var tab = new AssistantTab(parent);
        item.setText(tab.getTitle());
        item.setControl(tab);
        tab.helper = AiHelperPanel.create(tab, ClipboardUtil::copyToClipboard, item::dispose, tab);
        var target = AppWindow.getInstance().getTreeWrapper().getSelectionTarget();
        if (target != null) {
            tab.helper.setContext((Connection2) target.connection, (String) target.databaseName, (String) target.collectionName);
            tab.helper.refresh();
        }
        return tab;
    }
}
