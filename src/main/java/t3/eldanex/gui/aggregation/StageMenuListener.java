/*
 * Builds the stage table's context menu afresh each time it opens, enabling items according to the
 * stage selected at that moment. menuShown disposes the old items and reads the selection once
 * from the StageListEditor. It then gives each item a listener built from this listener and, where
 * needed, that stage, so later clicks act on the stage that was selected when the menu opened.
 * Most actions reach the AggregationPanel through editor.panel.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.accel.ActionIds;
import t3.utils.accel.ShortcutUtils;
import t3.utils.gui.ContextMenuItem;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry2;

class StageMenuListener extends MenuAdapter {

	final Menu menu;
	final StageListEditor editor;
	
	StageMenuListener (final StageListEditor editor, final Menu menu){
		super();
		this.editor = editor;
		this.menu = menu;
	}
	
	@Override
	public void menuShown(MenuEvent e) {
			
		// Every item is disposed first because all of them are recreated below; without this,
		// items would pile up each time the menu opens.
		for (MenuItem item : menu.getItems())
			item.dispose();
		
		// This is null when nothing is selected, and each item that needs a stage checks for that
		// before being enabled.
		final PipelineStage selectedElement = editor.getSelectedStage();
		
		ContextMenuItem item = new ContextMenuItem(menu, SWT.NONE);
		item.setImage(IconRegistry2.getIcon(IconKey.Run));
		item.setText("&Run The Entire Pipeline");
		ShortcutUtils.setMenuAccelerator(item, ActionIds.AGGREGATION_RUN_PIPELINE);
		item.setEnabled(true);
		item.addSelectionListener(new RunEntirePipelineListener(this));
		
		item = new ContextMenuItem(menu, SWT.NONE);
		item.setImage(IconRegistry2.getIcon(IconKey.ShowInput));
		item.setText("Show Input &To This Stage");
		// Showing input or output needs a selected stage that is also enabled, so a stage excluded
		// from the pipeline leaves both items greyed.
		item.setEnabled((selectedElement != null) &&
				selectedElement.isEnabled());
		ShortcutUtils.setMenuAccelerator(item, ActionIds.AGGREGATION_SHOW_INPUT_TO_STAGE);
		item.addSelectionListener(new ShowInputListener(this, selectedElement));

		item = new ContextMenuItem(menu, SWT.NONE);
		item.setImage(IconRegistry2.getIcon(IconKey.ShowOutput));
		item.setText("Show Output &From This Stage");
		ShortcutUtils.setMenuAccelerator(item, ActionIds.AGGREGATION_SHOW_OUTPUT_FROM_STAGE);
		item.setEnabled((selectedElement != null) &&
				selectedElement.isEnabled());
		item.addSelectionListener(new RemoveValueCallback(this, selectedElement));
		
		/* separator */
		new MenuItem(menu, SWT.SEPARATOR);
		
		item = new ContextMenuItem(menu, SWT.NONE);
		item.setImage(IconRegistry2.getIcon(IconKey.Add));
		item.setText("&Add New Stage");
		ShortcutUtils.setMenuAccelerator(item, ActionIds.AGGREGATION_ADD_NEW_STAGE);
		
		item.setEnabled(true);
		item.addSelectionListener(new RemoveValueTask(this));

		item = new ContextMenuItem(menu, SWT.NONE);
		item.setEmptyImage();
		item.setText("Add New Stage &Before Selected Stage");
		item.setEnabled(selectedElement != null);
		item.addSelectionListener(new JsonUpdateTask(this, selectedElement));
		item.setEnabled(selectedElement != null);

		item = new ContextMenuItem(menu, SWT.NONE);
		item.setEmptyImage();
		item.setText("Add New Stage A&fter Selected Stage");
		item.setEnabled(selectedElement != null);
		item.addSelectionListener(new UpdateDocTask(this, selectedElement));
		item.setEnabled(selectedElement != null);
		
		item = new ContextMenuItem(menu, SWT.NONE);
		item.setImage(IconRegistry2.getIcon(IconKey.Duplicate));
		item.setText("Duplicate Selected Stage");
		item.setEnabled(selectedElement != null);
		item.addSelectionListener(new PipelineUpdateTask(this, selectedElement));
		
		item = new ContextMenuItem(menu, SWT.NONE);
		item.setImage(IconRegistry2.getIcon(IconKey.Edit));
		item.setText("&Edit Selected Stage");
		item.setEnabled(selectedElement != null);
		item.addSelectionListener(new StageActionListener(editor.panel, selectedElement));
		MenuItem editItem = item;
		
		item = new ContextMenuItem(menu, SWT.NONE);
		item.setImage(IconRegistry2.getIcon(IconKey.MoveUp));
		item.setText("&Move Selected Stage Up");
		ShortcutUtils.setMenuAccelerator(item, ActionIds.AGGREGATION_MOVE_STAGE_UP);
		item.setEnabled(selectedElement != null);
		item.addSelectionListener(new ResultCallback(this, selectedElement));
		// This later call replaces the enabling set two lines above: moving up needs a position
		// above 1, so with three stages, the stage at position 1 keeps the item greyed.
		item.setEnabled((selectedElement != null) &&
				(selectedElement.position > 1));
		
		item = new ContextMenuItem(menu, SWT.NONE);
		item.setImage(IconRegistry2.getIcon(IconKey.MoveDown));
		item.setText("Move Selected Stage &Down");
		ShortcutUtils.setMenuAccelerator(item, ActionIds.AGGREGATION_MOVE_STAGE_DOWN);
		item.setEnabled(selectedElement != null);
		item.addSelectionListener(new DeleteByIdsTask(this, selectedElement));
		// Moving down needs a position below the stage count: with three stages, position 3 greys
		// the item while positions 1 and 2 enable it.
		item.setEnabled((selectedElement != null) &&
				(selectedElement.position < editor.panel.stages.size()));
		
		// Every item from here on, including Copy, Paste and the panel's appended items, appears
		// only when a stage is selected.
		if (selectedElement != null) {
		
			item = new ContextMenuItem(menu, SWT.NONE);
			item.setEmptyImage();
			// The toggle's label follows the stage's current state, and a locked stage cannot be
			// toggled at all.
			if (!selectedElement.isEnabled()) 
				item.setText("Include Stage In Pipeline");
			else
				item.setText("Exclude Stage From Pipeline");
			item.setEnabled(!selectedElement.isLocked());
			item.addSelectionListener(new UpdateTaskFromJson(this, selectedElement));
			
			item = new ContextMenuItem(menu, SWT.NONE);
			item.setImage(IconRegistry2.getIcon(IconKey.Delete));
			item.setText("Dele&te Selected Stage");
			ShortcutUtils.setMenuAccelerator(item, ActionIds.GENERAL_REMOVE_ITEM);
			item.setEnabled(selectedElement != null);
			item.addSelectionListener(new UpdateCallbackFromJson(this, selectedElement));
			
			/* separator */
			new MenuItem(menu, SWT.SEPARATOR);
			
			item = new ContextMenuItem(menu, SWT.NONE);
			item.setImage(IconRegistry2.getIcon(IconKey.Copy));
			item.setText("Cop&y Aggregate Query");
			item.setEnabled(true);
			item.addSelectionListener(new AddElementCallback(this));
			
			item = new ContextMenuItem(menu, SWT.NONE);
			item.setImage(IconRegistry2.getIcon(IconKey.Paste));
			item.setText("&Paste Aggregate Query");
			item.setEnabled(true);
			item.addSelectionListener(new ValidatedActionListener(this));
			
			// The panel appends its own items after the built-in ones. editItem was kept aside
			// earlier so that it can be made the menu's default item once all later items exist.
			editor.panel.appendMenuItems(menu);
			
			menu.setDefaultItem(editItem);
			
		}
		
		
	}
	
}
