/*
 * Tab descriptor of type WelcomeTabBasic, with priority 1, whose layout data is a
 * ClassicWelcomeTab built from this descriptor and the given StateStore.
 */
package t3.eldanex.gui.quickstart;

import java.util.Map;

import t3.utils.layout.BaseTabDescriptor;
import t3.utils.layout.StateStore;
import t3.utils.layout.TabLayoutData;

public class BasicWelcomeTab extends BaseTabDescriptor {

	public BasicWelcomeTab() {
		super();
	}

	public BasicWelcomeTab(Map state) {
		super(state);
	}

	@Override
	public int getPriority() {
		return 1;
	}

	@Override
	public String getType() {
		return "WelcomeTabBasic";
	}

	public ClassicWelcomeTab createTab(StateStore context) {
		return new ClassicWelcomeTab(this, context);
	}

	/**
	 * Routes through createTab, so a subclass that overrides createTab changes the layout data as
	 * well.
	 */
	@Override
	public TabLayoutData createLayoutData(StateStore context) {
		return createTab(context);
	}

}
