package t3.utils.help;

import java.util.Map;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.program.Program;

import t3.utils.HelpTopics;

/**
 * Gives each tab of a dialog's tab folder its own help: F1 (SWT's help request) opens the index
 * manager's help page at the section named for the selected tab.
 */
public final class TabHelpRegistry {

    private TabHelpRegistry() {
    }

    /**
     * @param sections tab title to section id; tabs not named fall back to the top of the page
     */
    public static void register(CTabFolder folder, Map<String, String> sections) {
        folder.addHelpListener(e -> {
            CTabItem selected = folder.getSelection();
            String section = selected == null ? null : sections.get(selected.getText());
            String url = HelpTopics.INDEX_MANAGER.getUrl();
            Program.launch(section == null ? url : url + "#" + section);
        });
    }
}
