package t3.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Control;

import t3.utils.swt.tabs.AppTabItem;
import t3.utils.swt.tabs.ClientHandle;

/**
 * Help for document tabs and the closing of several tabs. A tab registers the documentation
 * page it belongs to with the database and collection it shows, so the help opened from it is
 * about that context.
 */
public final class HelpUtils
{
	/**
	 * The page and context a tab registered.
	 */
	public static final class HelpContext
	{
		public final HelpTopics topic;
		public final String databaseLabel;
		public final String collectionLabel;

		HelpContext(HelpTopics topic, String databaseLabel, String collectionLabel)
		{
			this.topic = topic;
			this.databaseLabel = databaseLabel;
			this.collectionLabel = collectionLabel;
		}
	}

	private static final Map<Object, HelpContext> contexts = Collections.synchronizedMap(new WeakHashMap<>());

	private HelpUtils()
	{
	}

	// =================================================
	// == Help
	// =================================================

	/**
	 * Registers the page and context of a tab; a later call replaces them, e.g. after a rename.
	 */
	public static void registerTab(AppTabItem tabItem, HelpTopics topic, String databaseLabel, String collectionLabel)
	{
		if (tabItem != null)
		{
			contexts.put(tabItem, new HelpContext(topic, databaseLabel, collectionLabel));
		}
	}

	/** Same as {@link #registerTab(AppTabItem, HelpTopics, String, String)}. */
	public static void update(AppTabItem tabItem, HelpTopics topic, String databaseLabel, String collectionLabel)
	{
		registerTab(tabItem, topic, databaseLabel, collectionLabel);
	}

	/** Same as {@link #registerTab(AppTabItem, HelpTopics, String, String)}. */
	public static void setHelp(AppTabItem tabItem, HelpTopics topic, String databaseLabel, String collectionLabel)
	{
		registerTab(tabItem, topic, databaseLabel, collectionLabel);
	}

	/** Same as {@link #registerTab(AppTabItem, HelpTopics, String, String)}. */
	public static void setContext(AppTabItem tabItem, HelpTopics topic, String databaseLabel, String collectionLabel)
	{
		registerTab(tabItem, topic, databaseLabel, collectionLabel);
	}

	/** The page and context the tab registered, or null. */
	public static HelpContext getContext(AppTabItem tabItem)
	{
		return contexts.get(tabItem);
	}

	/**
	 * Opens the topic's documentation page in the browser.
	 */
	public static void showHelp(Control parent, HelpTopics topic, String databaseLabel, String collectionLabel)
	{
		Program.launch(topic.getUrl());
	}

	// =================================================
	// == Closing tabs
	// =================================================

	/**
	 * Asks whether tabs with unsaved changes may be closed; true when there are none.
	 */
	public static boolean confirmClose(List<AppTabItem> dirtyTabs)
	{
		if (dirtyTabs.isEmpty())
		{
			return true;
		}
		String text = dirtyTabs.size() == 1
				? "The tab \"" + dirtyTabs.get(0).getText() + "\" has unsaved changes. Close it anyway?"
				: dirtyTabs.size() + " tabs have unsaved changes. Close them anyway?";
		return MessageDialog.openQuestion(dirtyTabs.get(0).getParent().getShell(), "Unsaved changes", text);
	}

	/** The tabs left of the item in its folder. */
	public static List<AppTabItem> tabsToLeft(AppTabItem item)
	{
		List<AppTabItem> items = Arrays.asList(item.getFolder().getTabItems());
		int index = items.indexOf(item);
		return index < 0 ? List.of() : new ArrayList<>(items.subList(0, index));
	}

	/** The tabs right of the item in its folder. */
	public static List<AppTabItem> tabsToRight(AppTabItem item)
	{
		List<AppTabItem> items = Arrays.asList(item.getFolder().getTabItems());
		int index = items.indexOf(item);
		return index < 0 ? List.of() : new ArrayList<>(items.subList(index + 1, items.size()));
	}

	/** Closes all tabs of the folder; see {@link #closeTabs(List)}. */
	public static void closeAllTabs(ClientHandle folder)
	{
		closeTabs(Arrays.asList(folder.getTabItems()));
	}

	/** Closes all tabs of the item's folder except the item; see {@link #closeTabs(List)}. */
	public static void closeOtherTabs(AppTabItem item)
	{
		List<AppTabItem> others = new ArrayList<>(Arrays.asList(item.getFolder().getTabItems()));
		others.remove(item);
		closeTabs(others);
	}

	/**
	 * Closes the tabs in order. A tab that may have to ask is asked first: its answer to discard
	 * all holds for the following tabs, and cancelling or a veto stops the closing there.
	 */
	public static void closeTabs(List<AppTabItem> items)
	{
		CloseRequest request = new CloseRequest();
		request.multiple = request.multipleTabs = items.size() > 1;
		request.count = request.tabCount = items.size();
		request.showDiscardAll = items.size() > 1;
		for (AppTabItem item : items)
		{
			if (item.isDisposed())
			{
				continue;
			}
			Object content = item.getContent();
			if (content instanceof ClosableTab)
			{
				((ClosableTab) content).prepareClose(request);
				if (request.cancelled || request.vetoed)
				{
					return;
				}
			}
			item.dispose();
		}
	}
}
