/*
 * Base class for property editors laid out as a label followed by a container in the parent's
 * grid. The constructor creates both widgets and then calls createControl, so a subclass builds
 * its widgets before its own constructor body runs. Values are read and written through the
 * PropertyDefinition, against whatever object the supplier returns at the time of the call.
 * activate and commit are the subclass hooks for that reading and writing.
 */
package t3.utils.gui;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Stream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import t3.utils.PropertyDefinition;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.WidgetUtils;

public abstract class LabeledControl {
	protected final PropertyDefinition definition;
	protected final Supplier supplier;
	protected final Label label;
	protected final Composite container;
	
	public LabeledControl(Composite parent, PropertyDefinition definition, Supplier supplier) {
		this.supplier = supplier;
		// A null definition fails here, after supplier is set but before any widget has been
		// created.
		this.definition = Objects.requireNonNull(definition);
		this.label = new Label(parent, SWT.NONE);
		this.label.setText(definition.getLabel());
		this.label.setLayoutData(createLabelLayout().build());
		this.container = new Composite(parent, SWT.NONE);
		this.container.setLayout(LayoutBuilder.create().build());
		this.container.setLayoutData(createContainerLayout().build());
		// Because this runs inside the superclass constructor, subclass field initializers have
		// not run yet, and createControl must not rely on them.
		createControl(this.container);
	}

	protected GridDataBuilder createLabelLayout() {
		return GridDataBuilder.createFilled().setAlignment(SWT.FILL, SWT.CENTER);
	}

	protected GridDataBuilder createContainerLayout() {
		return GridDataBuilder.createFilled().setAlignment(SWT.FILL, SWT.CENTER).setGrabExcessSpace(true, false);
	}
	
	public Stream<Control> controls() {
		return Stream.of(label, container);
	}
	
	public void setVisible(boolean visible) {
		// A set, so a parent shared by the label and the container is laid out only once.
		Set<Composite> parentsToLayout = new HashSet<>();
		controls().forEach(c -> {
			c.setVisible(visible);
			((GridData)c.getLayoutData()).exclude = !visible;
			parentsToLayout.add(c.getParent());
		});
		parentsToLayout.forEach(Composite::layout);
	}
	
	protected Object get() {
		// The supplier is queried on every read and write, so the target object may change between
		// calls.
		return definition.getValue(supplier.get());
	}
	
	protected void setValue(Object value) {
		definition.setValue(supplier.get(), value);
	}
	
	public final PropertyDefinition getDefinition() {
		return definition;
	}

	protected abstract void createControl(Composite container);
	public abstract void activate();
	public abstract void commit();

	public void setEnabled(boolean enable) {
		// Disables the container and everything inside it, but not the label.
		WidgetUtils.setEnabledRecursively(container, enable);
	}
}
