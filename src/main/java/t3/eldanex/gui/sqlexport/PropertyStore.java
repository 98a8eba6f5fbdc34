package t3.eldanex.gui.sqlexport;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.veltavio.SqlFormat;
import t3.utils.sqlexport.SqlExportConfig;
import t3.utils.sqlexport.SqlObjectDef;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.TableEditingSupport;

/**
 * The "Edit SQL types" dialog: for each SQL flavour of the job, the SQL types its columns are
 * created with (the flavour's defaults and the user's own, whose type name can be edited; own
 * types can be added and removed). The edits go straight into the job's configurations; after OK
 * the flavours edited are the selected items.
 */
class PropertyStore extends Dialog
{
	/** The job's type configuration per flavour. */
	final Map configs;

	TableViewer tableViewer;

	private final List<SqlFormat> formats;
	private final SqlFormat initialFormat;
	private final List<SqlFormat> edited = new ArrayList<>();
	private List<SqlFormat> selectedItems = new ArrayList<>();
	/** The flavour whose types are shown. */
	private Combo keyCombo;
	private Button removeButton;

	PropertyStore(final Shell shell, final Map configs, final SqlFormat format)
	{
		super(shell);
		this.configs = configs;
		this.formats = new ArrayList<>((java.util.Collection<SqlFormat>) configs.keySet());
		this.formats.sort((a, b) -> a.getDisplayName().compareToIgnoreCase(b.getDisplayName()));
		this.initialFormat = format;
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	@Override
	protected void configureShell(final Shell newShell)
	{
		super.configureShell(newShell);
		newShell.setText("Edit SQL Types");
	}

	@Override
	protected Control createDialogArea(final Composite parent)
	{
		final Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(LayoutBuilder.withMargins().setNumColumns(3).build());
		final Label label = new Label(area, SWT.NONE);
		label.setText("SQL type: ");
		keyCombo = new Combo(area, SWT.DROP_DOWN | SWT.READ_ONLY);
		keyCombo.setItems(formats.stream().map(SqlFormat::getDisplayName).toArray(String[]::new));
		keyCombo.select(Math.max(0, formats.indexOf(initialFormat)));
		keyCombo.addListener(SWT.Selection, e -> showSelectedConfig());
		new Label(area, SWT.NONE);

		tableViewer = new TableViewer(area, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
		tableViewer.getTable().setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, true).setSpan(2, 2).setSizeHint(480, 300).build());
		tableViewer.getTable().setHeaderVisible(true);
		tableViewer.setContentProvider(ArrayContentProvider.getInstance());
		tableViewer.addFilter(new ViewerFilter()
		{
			@Override
			public boolean select(final Viewer viewer, final Object parentElement, final Object element)
			{
				return !((SqlObjectDef) element).getObject().isDeleted();
			}
		});
		final TableViewerColumn typeColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		typeColumn.getColumn().setText("Type");
		typeColumn.getColumn().setWidth(160);
		typeColumn.setLabelProvider(new ColumnLabelProvider()
		{
			@Override
			public String getText(final Object element)
			{
				return String.valueOf(((SqlObjectDef) element).getObject().getType());
			}
		});
		final TableViewerColumn nameColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		nameColumn.getColumn().setText("Type name in CREATE TABLE");
		nameColumn.getColumn().setWidth(260);
		nameColumn.setLabelProvider(new ColumnLabelProvider()
		{
			@Override
			public String getText(final Object element)
			{
				final String name = ((SqlObjectDef) element).getObject().getTypeName();
				return name == null ? "(default)" : name;
			}
		});
		nameColumn.setEditingSupport(new TableEditingSupport(tableViewer)
		{
			@Override
			protected boolean canEdit(final Object element)
			{
				return !((SqlObjectDef) element).isDefaultType();
			}

			@Override
			protected Object getValue(final Object element)
			{
				final String name = ((SqlObjectDef) element).getObject().getTypeName();
				return name == null ? "" : name;
			}

			@Override
			protected void setValue(final Object element, final Object value)
			{
				final String name = String.valueOf(value).trim();
				((SqlObjectDef) element).getObject().setTypeName(name.isEmpty() ? null : name);
				markEdited();
				tableViewer.update(element, null);
			}
		});
		tableViewer.addSelectionChangedListener(e -> updateButtons());

		final Button addButton = new Button(area, SWT.PUSH);
		addButton.setText("Add");
		addButton.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.TOP).build());
		addButton.addSelectionListener(new AddRowListener(this));
		addButton.addListener(SWT.Selection, e -> markEdited());
		removeButton = new Button(area, SWT.PUSH);
		removeButton.setText("Remove");
		removeButton.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.TOP).build());
		removeButton.addSelectionListener(new RemoveRowListener(this));
		removeButton.addListener(SWT.Selection, e -> markEdited());

		showSelectedConfig();
		return area;
	}

	/** The flavour chosen in the combo. */
	SqlFormat getSelectedKey()
	{
		return formats.get(keyCombo.getSelectionIndex());
	}

	private void showSelectedConfig()
	{
		tableViewer.setInput(((SqlExportConfig) configs.get(getSelectedKey())).getAllObjects().toArray());
		updateButtons();
	}

	private void markEdited()
	{
		if (!edited.contains(getSelectedKey()))
		{
			edited.add(getSelectedKey());
		}
	}

	/** Only the user's own types can be removed. */
	void updateButtons()
	{
		final Object selected = tableViewer.getStructuredSelection().getFirstElement();
		removeButton.setEnabled(selected != null && !((SqlObjectDef) selected).isDefaultType());
	}

	@Override
	protected void buttonPressed(final int buttonId)
	{
		selectedItems = buttonId == IDialogConstants.OK_ID ? new ArrayList<>(edited) : new ArrayList<>();
		super.buttonPressed(buttonId);
	}

	/** The flavours whose types were edited, once OK was pressed; none otherwise. */
	List<SqlFormat> getSelectedItems()
	{
		return selectedItems;
	}
}
