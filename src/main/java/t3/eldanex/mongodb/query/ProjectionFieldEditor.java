/*
 * SWT row editor for one field of a query projection. It shows a drag handle, an editable
 * field-name combo with autocomplete, an operator selector, a delete button and an include
 * checkbox. Every edit is written into the shared ProjectionStateMember, and then the panel's
 * controller rebuilds the query and the panel is notified. Picking SLICE or CUSTOM adds option
 * rows under the row (skip/return integer editors or a document editor), which rebuildOptions
 * recreates on each change. toProjectionString renders the field as a "name: value" fragment from
 * that state.
 */
package t3.eldanex.mongodb.query;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.docsview.TypeImages;
import t3.utils.docsview.editor.ValidationResult;
import t3.utils.docsview.editor.formats.DocumentFormat;
import t3.utils.docsview.editor.formats.IntegerFormat;
import t3.utils.docsview.editor.widgets.TextValueEditor;
import t3.utils.docsview.editor.widgets.ValueEditor;
import app.utils.document.FieldType;
import t3.eldanex.mongodb.query.state.ProjectionOperator;
import t3.eldanex.mongodb.query.state.ProjectionStateMember;
import t3.utils.Platform;
import t3.utils.DocumentConverter;
import t3.utils.gui.ColorRegistry;
import t3.utils.gui.EnumComboBox;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.gui.theming.Theme;
import app.utils.uuid.DocumentSerializer;
import t3.utils.accel.KeyListeners;
import t3.utils.accel.ShortcutTable;
import t3.utils.accel.ShortcutUtils;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.WidgetFactory2;
import t3.utils.swt.WidgetUtils;

public final class ProjectionFieldEditor extends FieldEditorBase {

	/**
	 * Package-private because FieldDragListener reads its text as the drag payload.
	 */
	final Combo fieldCombo;
	
	private final EnumComboBox typeSelector;
	
	final Button includeButton;

	private ComboAutocomplete completion;
	/**
	 * True while refreshItems rewrites the combo, so the modify listener does not treat that
	 * rewrite as a user edit.
	 */
	private boolean updating;
	private Composite optionsComposite;
	private Composite limitComposite;
	/**
	 * These option editors exist only after a SLICE or CUSTOM rebuild; disposeOptions disposes
	 * their composites but leaves the fields pointing at the disposed widgets.
	 */
	private ValueEditor skipEditor;
	private ValueEditor limitEditor;
	protected Button customTypeButton;
	private ValueEditor customEditor;

	private final ProjectionStateMember projection;

	public ProjectionFieldEditor(Composite parent, final QueryPanel queryPanel, ProjectionStateMember pr) {
		super(parent, SWT.BORDER, queryPanel);
		this.projection = pr;

		this.setLayout(LayoutBuilder.create()
				.setColumns(5)
				.setEqualWidth(false)
				.setSpacing(3, 3)
				.setMargins(0, 0, 0, 0)
				.build());
		this.setLayoutData(GridDataBuilder.create()
				.setAlignment(SWT.FILL, SWT.CENTER)
				.setGrabExcessSpace(true, false)
				.build());
		this.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		// The row itself, the handle and the combo are all drag sources, so a drag started on any
		// of them moves the whole row.
		makeDraggable(this);
		makeDroppable();
		
		final Label moveHandler = new Label(this, SWT.NONE);
		moveHandler.setImage(IconRegistry2.getIcon(IconKey.Move));
		moveHandler.setToolTipText("Drag this icon to move this projection field");
		moveHandler.setLayoutData(GridDataBuilder.create()
				.setAlignment(SWT.FILL, SWT.CENTER)
				.setIndent(3, -1)
				.build());
		if (!Platform.isLinux()) {
			moveHandler.addMouseListener(new LabelMouseListener(this, moveHandler));
		}
		moveHandler.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		makeDraggable(moveHandler);

		// Editable: a field name is typed (with completion) or picked from the list.
		fieldCombo = new Combo(this, SWT.DROP_DOWN);
		fieldCombo.setLayoutData(GridDataBuilder.create()
				.setAlignment(SWT.FILL, SWT.CENTER)
				.setGrabExcessSpace(true, false)
				.build());
		
		updating = false;
		// Each user edit stores the new name, regenerates the query and marks the panel changed,
		// unless refreshItems is restoring the text.
		fieldCombo.addModifyListener(modifyEvent -> {
			if (updating) {
				return;
			}
			projection.setFieldName(fieldCombo.getText());
			panel.controller().updateQuery();
			panel.notifyChanged();
		});
		// The listener is already attached and updating is false, so this initial setText also
		// runs it and writes the same name back through updateQuery.
		fieldCombo.setText(projection.getFieldName());
		
		ShortcutTable acc = new ShortcutTable();
		// Keys matched by plainKeyMatcher hand focus to the controller's field list.
		acc.binding(ShortcutUtils.plainKeyMatcher()).action(()-> {
			panel.controller().focusFields();
		});
		fieldCombo.addKeyListener(KeyListeners.keyListener(acc));
		
		// Built from the controller's current field names; refreshItems replaces it when those
		// names change.
		this.completion = new ComboAutocomplete(fieldCombo, queryPanel.controller().getFieldNames(), panel.suggestions());
		makeDraggable(fieldCombo);
		// The combo's colors are captured once here and given to FieldDropListener together with
		// the projection state.
		final Color background = fieldCombo.getBackground();
		final Color foreground = fieldCombo.getForeground();
		DropTarget dropFields = new DropTarget(fieldCombo, DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK);
		dropFields.setTransfer(new Transfer[] { TextTransfer.getInstance() });
		dropFields.addDropListener(new FieldDropListener(this, background, foreground, projection));
		
		typeSelector = new EnumComboBox(this, List.of(ProjectionOperator.values()), projection.getProjectionOperator(),
				(Function<ProjectionOperator, String>) selectedType->selectedType.getDisplayString());
		typeSelector.setLayoutData(GridDataBuilder.create()
				.setAlignment(SWT.CENTER, SWT.CENTER)
				.setGrabExcessSpace(false, false)
				.build());
		
		// The operator is stored first because rebuildOptions and focusOptionEditor both read it
		// from the projection rather than from the selector.
		typeSelector.addSelectionHandler((Consumer<ProjectionOperator>) selectedType->{
			projection.setProjectionOperator(selectedType);
			// The selector's parent is this row, so the option composites become extra children of
			// the five-column grid; passing true also relayouts the panel and updates the query.
			rebuildOptions(typeSelector.getParent(), true);
			focusOptionEditor();
			panel.notifyChanged();
		});
		
		ToolBar toolBar = WidgetFactory2.toolbarFactory.create(this);
		toolBar.setLayoutData(GridDataBuilder.create()
				.setAlignment(SWT.RIGHT, SWT.CENTER)
				.setGrabExcessSpace(false, false)
				.build());
		toolBar.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));

		final ToolItem removeToolItem = new ToolItem (toolBar, SWT.PUSH);
		removeToolItem.setImage(IconRegistry2.getIcon(IconKey.Delete));
		removeToolItem.addSelectionListener(new DeleteFieldListener(this));
		
		this.includeButton = new Button(this, SWT.CHECK);
		this.includeButton.setLayoutData(GridDataBuilder.create()
				.setAlignment(SWT.FILL, SWT.CENTER)
				.setGrabExcessSpace(false, false)
				.build());
		this.includeButton.setToolTipText("Include this projection field");
		this.includeButton.setSelection(projection.isIncluded());
		this.includeButton.addSelectionListener(new IncludeToggleListener(this, projection));
	}
	
	/**
	 * Focus is deferred with asyncExec so it runs after the option editors just created by
	 * rebuildOptions have been laid out; INCLUDE and EXCLUDE have no option editor and leave focus
	 * unchanged.
	 */
	private void focusOptionEditor() {
		if (ProjectionOperator.SLICE == projection.getProjectionOperator()) {
			getDisplay().asyncExec(()->{
				limitEditor.getText().setFocus();
			});
		} else if (ProjectionOperator.CUSTOM == projection.getProjectionOperator()) {
			getDisplay().asyncExec(()->{
				customEditor.getText().setFocus();
			});
		}
	}

	public void setFieldName(String fieldName) {
		projection.setFieldName(fieldName);
		fieldCombo.setText(fieldName);
		panel.notifyChanged();
	}

	/**
	 * Each control is checked with WidgetUtils.isGone because the option editors may be disposed
	 * or never created for the current operator.
	 */
	protected void updateEnabledState() {
		if(!WidgetUtils.isGone(fieldCombo)) {
			fieldCombo.setEnabled(isIncluded());
		}
		if (!WidgetUtils.isGone(typeSelector)) {
			typeSelector.setEnabled(isIncluded());
		}
		if (!WidgetUtils.isGone(skipEditor)) {
			skipEditor.setEnabled(isIncluded());
		}
		if (!WidgetUtils.isGone(limitEditor)) {
			limitEditor.setEnabled(isIncluded());
		}
		if (!WidgetUtils.isGone(customEditor)) {
			customEditor.setEnabled(isIncluded());
		}
	}
	
	/**
	 * Removes any previous option rows and, for SLICE or CUSTOM only, creates a composite spanning
	 * four of the row's five columns. With manageLayout false the panel layout and the query are
	 * not refreshed, so the caller must do it; setValueForType relies on this.
	 */
	protected void rebuildOptions(Composite parent, boolean manageLayout) {
		disposeOptions();

		if (projection.getProjectionOperator() == ProjectionOperator.SLICE || projection.getProjectionOperator() == ProjectionOperator.CUSTOM) {
			this.optionsComposite = new Composite(parent, 0);
			this.optionsComposite.setLayoutData(GridDataBuilder.create()
					.setGrabExcessSpace(true, false)
					.setAlignment(SWT.FILL, SWT.CENTER)
					.setSpan(4, 1)
					.build());
			this.optionsComposite.setLayout(LayoutBuilder.create()
					.setColumns(4)
					.setEqualWidth(false)
					.setMargins(5, 5)
					.setSpacing(0, 0)
					.build());
			this.optionsComposite.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
			
			if (projection.getProjectionOperator() == ProjectionOperator.SLICE) {
				// SLICE receives the row itself because createSliceEditors adds a second composite
				// (limitComposite) beside optionsComposite, giving two option rows.
				createSliceEditors(parent);
			} else if (projection.getProjectionOperator() == ProjectionOperator.CUSTOM) {
				createCustomEditor(optionsComposite);
			}
		}
		
		if (manageLayout) {
			refreshProjection();
		}
	}


	/**
	 * Lays out the whole panel, children included, before the controller refreshes its layout and
	 * regenerates the query, so sizes reflect the new option rows.
	 */
	private void refreshProjection() {
		
		panel.layout(true,true);

		panel.controller().refreshLayout();
		panel.controller().updateQuery();		
	}

	/**
	 * The type button is disabled and fixed to "String". The value is parsed with DocumentFormat,
	 * and a null stored value is shown as an empty editor.
	 */
	private void createCustomEditor(final Composite parent) {
		customTypeButton = new Button(parent, SWT.FLAT);
		customTypeButton.setSelection(false);
		customTypeButton.setLayoutData(GridDataBuilder.create()
				.setAlignment(SWT.CENTER, SWT.CENTER)
				.setGrabExcessSpace(false, false)
				.build());
		customTypeButton.setText("String");
		customTypeButton.setEnabled(false);
		customTypeButton.setToolTipText("Select the data type to enter here");
		customTypeButton.setImage(TypeImages.imageFor(FieldType.STRING));

		customEditor = new TextValueEditor(parent, new DocumentFormat(), new DocumentSerializer());
		customEditor.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).build());
		Object oValue = projection.getCustomProjectionValue();
		customEditor.setValue(oValue != null ? oValue : "");

		// The theme's primary background, falling back to the editor's current color, is restored
		// once an invalid entry becomes valid.
		final Color bgColor = Theme.getColor("primary-background", customEditor.getText().getBackground());
		// An invalid entry only turns the field red and keeps the last valid value in the
		// projection; the query is still regenerated either way.
		customEditor.onChange(() -> {
			ValidationResult result = customEditor.result();
			if(result.getErrorMessage() != null) {
				customEditor.getText().setBackground(ColorRegistry.errorColor());
			} else {
				customEditor.getText().setBackground(bgColor);
				projection.setCustomProjectionValue(result.getValue());
			}
			panel.controller().updateQuery();
			panel.notifyChanged();
		});
	}

	/**
	 * Skip goes into optionsComposite, while the return count gets its own limitComposite created
	 * under parent, so the two integer editors sit on separate rows.
	 */
	private void createSliceEditors(Composite parent) {
		if (projection.getProjectionOperator() == ProjectionOperator.SLICE) {
			Label skipLabel = new Label(optionsComposite, SWT.NONE);
			skipLabel.setText("Elements to skip: ");
			skipLabel.setLayoutData(GridDataBuilder.create()
					.setAlignment(SWT.FILL, SWT.CENTER)
					.setGrabExcessSpace(false, false)
					.build());
			skipLabel.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
			skipEditor = new TextValueEditor(optionsComposite, new IntegerFormat(), new DocumentSerializer());
			skipEditor.setValue(projection.getElemToSkip());

			final Color bgColor = Theme.getColor("primary-background", skipEditor.getText().getBackground());
			skipEditor.onChange(() -> {
				ValidationResult result = skipEditor.result();
				if(result.getErrorMessage() != null) {
					skipEditor.getText().setBackground(ColorRegistry.errorColor());
				} else {
					skipEditor.getText().setBackground(bgColor);
					// The cast assumes IntegerFormat yields an Integer whenever there is no error
					// message.
					projection.setElemToSkip((Integer)result.getValue());
				}
				panel.controller().updateQuery();
				panel.notifyChanged();
			});
			
			skipEditor.setLayoutData(GridDataBuilder.create()
					.setGrabExcessSpace(true, false)
					.setAlignment(SWT.FILL, SWT.CENTER)
					.build());

			limitComposite = new Composite(parent, 0);
			limitComposite.setLayoutData(GridDataBuilder.create()
					.setGrabExcessSpace(true, false)
					.setAlignment(SWT.FILL, SWT.CENTER)
					.setSpan(4, 1)
					.build());
			limitComposite.setLayout(LayoutBuilder.create()
					.setColumns(4)
					.setEqualWidth(false)
					.setMargins(5, 5)
					.setSpacing(0, 0)
					.build());
			limitComposite.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));

			Label countLabel = new Label(limitComposite, SWT.NONE);
			countLabel.setText("Elements to return: ");
			countLabel.setLayoutData(GridDataBuilder.create()
					.setAlignment(SWT.FILL, SWT.CENTER)
					.setGrabExcessSpace(false, false)
					.build());
			countLabel.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
			limitEditor = new TextValueEditor(limitComposite, new IntegerFormat(), new DocumentSerializer());
			limitEditor.setValue(projection.getElemToReturn());
			final Color limitBgColor = Theme.getColor("primary-background", limitEditor.getText().getBackground());
			limitEditor.setLayoutData(GridDataBuilder.create()
					.setGrabExcessSpace(true, false)
					.setAlignment(SWT.FILL, SWT.CENTER)
					.build());
			// Same validation pattern as the skip editor: invalid text only colors the field,
			// valid text updates the element count.
			limitEditor.onChange(() -> {
				ValidationResult result = limitEditor.result();
				if(result.getErrorMessage() != null) {
					limitEditor.getText().setBackground(ColorRegistry.errorColor());
				} else {
					limitEditor.getText().setBackground(limitBgColor);
					projection.setElemToReturn((Integer)result.getValue());
				}
				panel.controller().updateQuery();
				panel.notifyChanged();
			});
		}
	}

	private void disposeOptions() {
		if(!WidgetUtils.isGone(optionsComposite)) {
			optionsComposite.dispose();
		}
		if(!WidgetUtils.isGone(limitComposite)) {
			limitComposite.dispose();
		}
	}

	public void focusEditor() {
		fieldCombo.setFocus();
	}

	/**
	 * Only SLICE and CUSTOM carry a value; for the other operators the value argument is ignored.
	 */
	public void setTypeAndValue(ProjectionOperator projectionOperator, Object value) {
		typeSelector.setSelected(projectionOperator);
		if (projectionOperator == ProjectionOperator.SLICE || projectionOperator == ProjectionOperator.CUSTOM) {
			setValueForType(value, projectionOperator);
		}
	}

	/**
	 * A Number sets only the count, e.g. 5 gives return 5; a list such as [10, 5] sets skip 10 and
	 * return 5 and must hold at least two elements for get(1). Any other value, or CUSTOM without
	 * a Document, leaves the state unchanged, though the options are still rebuilt.
	 */
	public void setValueForType(Object value, ProjectionOperator type) {
		if (type == ProjectionOperator.SLICE) {
			if (value instanceof Number) {
				projection.setElemToReturn(((Number)value).intValue());
			} else if (value instanceof ArrayList && ((ArrayList)value).get(0) instanceof Number
														&& ((ArrayList)value).get(1) instanceof Number) {
				projection.setElemToSkip(((Number)((ArrayList)value).get(0)).intValue());
				projection.setElemToReturn(((Number)((ArrayList)value).get(1)).intValue());
			}
		} else if (type == ProjectionOperator.CUSTOM && value instanceof Document) {
			typeSelector.setSelected(ProjectionOperator.CUSTOM);
			projection.setCustomProjectionValue(DocumentConverter.convert((Document)value));
		}
		// Layout and query refresh are left to the caller (manageLayout false).
		rebuildOptions(typeSelector.getParent(), false);
		panel.notifyChanged();
	}

	@Override
	public boolean isEmpty() {
		// Projection rows never report themselves as empty.
		return false;
	}
	
	/**
	 * Drag sources allow only DROP_MOVE, and the supplier always yields this editor.
	 */
	protected void makeDraggable(Control control) {
		// the whole field editor is dragged from the given control
		DragSource dragFields = new DragSource(control, DND.DROP_MOVE);
		dragFields.setTransfer(new Transfer[] { TextTransfer.getInstance() });
		dragFields.addDragListener(new FieldDragListener(this, ()->this));
	}
	
	protected void makeDroppable() {
		DropTarget dropComposite = new DropTarget(this, DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK);
		dropComposite.setTransfer(new Transfer[] { TextTransfer.getInstance() });
		// A drop on the row hands the panel this editor and then the dropped one, in that order.
		dropComposite.addDropListener(new DropReceiver(this, (Consumer<ProjectionFieldEditor>) dropped -> {
			panel.handleDrop((FieldEditorBase) this);
			panel.handleDrop(dropped);
		}));
	}

	@Override
	public void refreshItems() {
		// refreshItems can be called after the row has been disposed, so it returns early in that
		// case.
		if(fieldCombo.isDisposed()) {
			return;
		}
		updating = true;
		try {
			// setItems resets the combo's text, so the typed name is saved and restored around it.
			String text = fieldCombo.getText();
			fieldCombo.setItems(panel.controller().getFieldNames());
			fieldCombo.setText(text);
			// The old completion is detached before a new one is built over the fresh field names,
			// so only one stays attached.
			if(completion != null) {
				completion.detach();
				completion = new ComboAutocomplete(fieldCombo, panel.controller().getFieldNames(), panel.suggestions());
			}
		} finally {
			updating = false;
		}
	}

	@Override
	public String toProjectionString() {
		StringBuilder builder = new StringBuilder();
		builder.append(QueryProjection.quote(fieldCombo.getText()));
		builder.append(": ");
		if (projection.getProjectionOperator() == ProjectionOperator.SLICE) {
			if (projection.isSkipZero()) {
				builder.append("{ \"$slice\": " + projection.getElemToReturn() + "}");
			} else {
				builder.append("{ \"$slice\": [ " + projection.getElemToSkip() + ", " + projection.getElemToReturn() + " ]}");
			}
		} else if (projection.getProjectionOperator() == ProjectionOperator.CUSTOM) {
			builder.append(projection.getCustomProjectionValue());
		} else if (projection.getProjectionOperator() == ProjectionOperator.INCLUDE) {
			builder.append('1');
		} else if (projection.getProjectionOperator() == ProjectionOperator.EXCLUDE) {
			builder.append('0');
		}
		return builder.toString();
	}
	
	@Override
	public void setIncluded(boolean included) {
		projection.setIncluded(included);
		includeButton.setSelection(included);
		panel.notifyChanged();
		updateEnabledState();
	}
	
	@Override
	public boolean isIncluded() {
		return projection.isIncluded();
	}

	public void addItem(String fieldName) {
		fieldCombo.add(fieldName);
	}

	public ProjectionStateMember getProjection() {
		return projection;
	}

	public ComboAutocomplete getCompletion() {
		return completion;
	}
	
}
