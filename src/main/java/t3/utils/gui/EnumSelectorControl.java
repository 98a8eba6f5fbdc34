/*
 * Edits an enum-valued property with an EnumCombo, where subclasses supply each constant's display
 * text and may supply a default. activate copies the property's current value into the combo,
 * commit writes the selection back, and listeners are told about selection changes.
 */
package t3.utils.gui;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Composite;

import t3.utils.PropertyDefinition;
import t3.utils.swt.GridDataBuilder;

public abstract class EnumSelectorControl extends LabeledControl implements ChangeSource {
	protected EnumCombo selector;
	
	public EnumSelectorControl(Composite parent, PropertyDefinition definition, Supplier supplier) {
		super(parent, definition, supplier);
	}

	@Override
	protected void createControl(Composite container) {
		// The combo's constants come from the property's value type, and getLabel supplies the
		// text shown for each one.
		selector = EnumCombo.create(container, definition.getValueType(), getDefaultValue(), (Function<Enum, String>) this::getLabel);
		selector.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).build());
	}
	
	protected Enum getDefaultValue() {
		// There is no default unless a subclass overrides this method.
		return null;
	}

	protected abstract String getLabel(Enum value);

	@Override
	public void activate() {
		// selector always exists here, because the LabeledControl constructor calls createControl.
		selector.setSelection((Enum) get());
	}

	@Override
	public void commit() {
		setValue(selector.getSelection());
	}

	public void addValueListener(Consumer listener) {
		selector.addValueListener(listener);
	}
	
	public Enum getSelected() {
		return (Enum) selector.getSelection();
	}

	@Override
	public void addChangeListener(Runnable listener) {
		// The selected value is dropped, and the listener runs on every selection change.
		selector.addValueListener(value -> listener.run());
	}
	
}
