package t3.eldanex.gui.dialog;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.chat.FieldInfo;
import t3.eldanex.gui.chat.SourceInfo;
import t3.utils.swt.GridDataBuilder;

/**
 * The fields of one source as check boxes, with a box that selects or clears them all. Ticking a
 * box selects the field in the source itself, so the dialog's caller sees the choice.
 */
class SourceSectionPanel {

	private final Button allBox;
	private final List<Button> fieldBoxes = new ArrayList<>();

	SourceSectionPanel(Composite parent, SourceInfo source) {
		allBox = new Button(parent, SWT.CHECK);
		allBox.setText("All fields");
		allBox.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).build());
		allBox.addListener(SWT.Selection, e -> {
			for (int i = 0; i < fieldBoxes.size(); i++) {
				fieldBoxes.get(i).setSelection(allBox.getSelection());
				source.getFieldInfos().get(i).setSelected(allBox.getSelection());
			}
		});
		for (FieldInfo field : source.getFieldInfos()) {
			Button box = new Button(parent, SWT.CHECK);
			box.setText(field.toString());
			box.setSelection(field.isSelected());
			box.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).setIndent(16, 0).build());
			box.addListener(SWT.Selection, e -> {
				field.setSelected(box.getSelection());
				updateAllBox();
			});
			fieldBoxes.add(box);
		}
		updateAllBox();
	}

	/** The "all" box is ticked when every field is, and greyed when only some are. */
	private void updateAllBox() {
		long selected = fieldBoxes.stream().filter(Button::getSelection).count();
		allBox.setSelection(selected > 0);
		allBox.setGrayed(selected > 0 && selected < fieldBoxes.size());
	}
}
