package app.eldanex.gui;

import t3.spec.Spec;
import t3.utils.swt.tabs.AppTabItem;
import t3.utils.swt.tabs.ClientHandle;

/**
 * What a task tab's content is built with: the tab folder it goes into, the tab item it fills
 * and the task it shows.
 */
final class TabSpec {

    final DocumentTabs owner;
    /** The tab item the content fills. */
    final AppTabItem view;
    /** The tab folder the item sits in, the content's parent. */
    final ClientHandle kind;
    /** The task the tab shows. */
    final Spec settings;

    TabSpec(DocumentTabs owner, AppTabItem view, ClientHandle kind, Spec settings) {
        this.owner = owner;
        this.view = view;
        this.kind = kind;
        this.settings = settings;
    }
}
