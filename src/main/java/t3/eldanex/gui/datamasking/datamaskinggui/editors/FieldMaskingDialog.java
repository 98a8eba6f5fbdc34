/*
 * Dialog with OK and Cancel buttons that hosts a DataMaskingComposite for one DataMaskingUnit. The
 * composite's selection is saved when the dialog area is built and restored before the normal
 * cancel handling. getResult exposes the panel's EditorContext, or an empty Optional when
 * WidgetUtils reports it empty. getResult and cancelPressed rely on createDialogArea having
 * already created editorPanel.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.editors;

import java.util.Optional;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingComposite;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingUnit;
import t3.utils.editor.EditorContext;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.WidgetUtils;

public class FieldMaskingDialog extends BaseDialog
{
	private final DataMaskingUnit model;
	private DataMaskingComposite editorPanel;

	public FieldMaskingDialog(Shell parentShell, DataMaskingUnit model)
	{
		super(parentShell);
		this.model = model;

	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		setDialogTitle("Field Masking Editor");

		final Composite area = (Composite) super.createDialogArea(parent);
		// A size hint of -1 by 400 fixes only the height and leaves the width to the layout.
		area.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, true).setSizeHint(-1, 400).build());

		editorPanel = new DataMaskingComposite(area, model);
		// Taken right after the panel is built, so cancelPressed can return to the opening
		// selection.
		editorPanel.saveSelection();

		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Optional getResult()
	{
		final EditorContext historyViewer = editorPanel.getHistoryViewer();

		if (WidgetUtils.isEmpty(historyViewer))
			return Optional.empty();
		else
			return Optional.of(historyViewer);
	}

	@Override
	protected void cancelPressed()
	{
		editorPanel.restoreSelection();
		super.cancelPressed();
	}
}
