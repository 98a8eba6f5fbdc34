/*
 * Applies the ScanPanel include button's state to the options panel and to the button's icon, then
 * refreshes the view.
 */
package t3.eldanex.gui.sqlexport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.swt.WidgetUtils;

class IncludeMappingListener extends SelectionAdapter
{
	/**
	 * Field owner.
	 */
	final ScanPanel owner;

	IncludeMappingListener(final ScanPanel owner)
	{
		super();
		this.owner = owner;
	}

	/**
	 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	@Override
	public void widgetSelected(final SelectionEvent e)
	{
		final boolean includeMappings = owner.includeButton.getSelection();
		// The options panel is updated before the refresh so that the refreshed view sees the new
		// inclusion state.
		owner.optionsPanel.setIncluded(includeMappings);
		owner.includeButton.setImage(IconRegistry2.getIcon(includeMappings ? IconKey.IncludeMappingToggled : IconKey.IncludeMapping));
		// The refresh goes through WidgetUtils.runOn on the include button instead of being called
		// inline.
		WidgetUtils.runOn(owner.includeButton, () -> owner.refreshView());
	}
}
