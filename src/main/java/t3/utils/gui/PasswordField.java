package t3.utils.gui;

import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.Platform;
import t3.utils.PropertyDefinition;
import t3.utils.crypto.secret.SecretHolder;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.policy.SecurityPolicy;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.WidgetFactory2;

public class PasswordField extends LabeledControl implements ChangeSource, TextFieldControl {
	protected static final char NO_ECHO = '\u0000';

	protected final char echoChar;
	protected Text textField;
	private ToolBar toolBar;
	protected ToolItem toggleItem;
	
	private final boolean revealDisabled = SecurityPolicy.isPasswordRevealDisabled();
	
	public PasswordField(Composite parent, PropertyDefinition definition, Supplier supplier) {
		super(parent, definition, supplier);
		if(Platform.isMac() || Platform.isWindows()) {
			echoChar = '●';
		} else {
			echoChar = '*';
		}
		
		toggleItem.setImage(IconRegistry2.getIcon(IconKey.ShowPassword));
		if(revealDisabled) {
			toggleItem.setEnabled(false);
		}
	}
	
	public void clear() {
		textField.setText("");
	}

	@Override
	protected void createControl(Composite container) {
		Composite row = createRow(container);
		this.textField = (Text) WidgetFactory2.PASSWORD.create(row);
		textField.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).build());
		createToggleItem(row);
	}

	protected void createToggleItem(Composite row) {
		this.toolBar = (ToolBar) WidgetFactory2.INLINE_TOOL_BAR.create(row);
		toolBar.setLayoutData(GridDataBuilder.create().setAlignment(131072, 16777216).setGrabExcessSpace(false, false).build());
		this.toggleItem = new ToolItem(toolBar, SWT.PUSH);
		toggleItem.addSelectionListener(new EchoToggleListener(this));
		if(revealDisabled) {
			toggleItem.setEnabled(false);
		}
	}
	
	protected Composite createRow(Composite container) {
		Composite row = new Composite(container, SWT.NONE);
		row.setLayout(LayoutBuilder.create().setColumns(2).build());
		row.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).build());
		return row;
	}

	public ToolBar getToolBar() {
		return toolBar;
	}

	protected void toggleEchoChar() {
		if (textField.getEchoChar() == NO_ECHO) {
			textField.setEchoChar(echoChar);
			toggleItem.setImage(IconRegistry2.getIcon(IconKey.ShowPassword));
		} else {
			textField.setEchoChar(NO_ECHO);
			toggleItem.setImage(IconRegistry2.getIcon(IconKey.HidePassword));
		}
	}

	@Override
	public void activate() {
		((SecretHolder) get()).accessChars((Consumer<char[]>) chars -> {
			if (chars == null) {
				return;
			}
			textField.setTextChars(chars);
		});
	}

	@Override
	public void commit() {
		setValue(new SecretHolder(textField.getTextChars(), true));
		
	}
	
	public static PasswordField create(Composite parent, PropertyDefinition definition, Supplier supplier) {
		return new PasswordField(parent, new PropertyDefinition(SecretHolder.class, (BiConsumer<Object, SecretHolder>) (o, holder) ->
		holder.accessChars((Consumer<char[]>) chars -> definition.setValue(o, chars)), o -> new SecretHolder((char[])definition.getValue(o)), definition.getLabel()), supplier);
	}
	
	public Text getTextField() {
		return textField;
	}
	
	public SecretHolder getPassword() {
		return new SecretHolder(textField.getTextChars());
	}
	
	@Override
	public void addChangeListener(Runnable listener) {
		textField.addKeyListener( new ChangeKeyAdapter(this, listener));
	}
}
