package t3.utils;

import org.eclipse.swt.custom.CTabFolder2Adapter;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabItem;

/**
 * Asks the content of a tab before the tab's close button closes it; content that vetoes keeps
 * the tab open.
 */
public class TabFolderCloseListener extends CTabFolder2Adapter
{
	@Override
	public void close(CTabFolderEvent event)
	{
		if (!(event.item instanceof CTabItem))
		{
			return;
		}
		Object content = ((CTabItem) event.item).getControl();
		if (content instanceof TabCloseHandler)
		{
			CloseRequest request = new CloseRequest();
			((TabCloseHandler) content).onClose(request);
			event.doit = !request.vetoed && !request.cancelled;
		}
	}
}
