package t3.utils.export.wizard.pages.options;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.GridDataBuilder;

/**
 * Groups option panels so that only one of them is selected at a time.
 */
public class ExportOptionGroup extends Composite{
	
	private List panels = new ArrayList();
	
	public ExportOptionGroup(Composite parent, int style) {
		super(parent, style);

		buildLayout(parent);
	}

	private void buildLayout(Composite parent) {
		
		// Composite for spacing
		Composite panel = this;
		// The spacing layout is set on this group itself, so its child panels are laid out
		// inside it.
		panel.setLayout(LayoutBuilder.create().spacing(20, 20).build());
		panel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
	}
	
	/**
	 * Adds a child panel to this group so that only one panel is selected at a time.
	 */
	void addPanel(ExportOptionPanel panel) {
		panels.add(panel);
		// Every panel receives the same handler, so selecting any one of them clears all the
		// others.
		panel.addListener(selectionHandler::accept);
	}
	
	/**
	 * Unselect all items on group, then select the specified item.   
	 */
	private Consumer selectionHandler = (Consumer<ExportOptionPanel>)selected -> {	
		// Clearing every panel before selecting one keeps exactly one selected even when the same
		// panel fires twice.
		for(ExportOptionPanel p: (List<ExportOptionPanel>)panels)
			p.setSelected(false);
		selected.setSelected(true);
	};
}
