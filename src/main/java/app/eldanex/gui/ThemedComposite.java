/*
 * Composite that takes the theme's alternate-background color when dark mode is on at construction
 * time, and otherwise keeps its default background.
 */
package app.eldanex.gui;

import org.eclipse.swt.widgets.Composite;

import t3.utils.gui.theming.DarkModeCheck;
import t3.utils.gui.theming.Theme;

public class ThemedComposite extends Composite
{
	public ThemedComposite(Composite parent, int style)
	{
		super(parent, style);

		if(DarkModeCheck.INSTANCE.isEnabled())
			setBackground(Theme.getColor("alternate-background"));
	}
}
