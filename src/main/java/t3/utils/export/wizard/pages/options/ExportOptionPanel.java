/*
 * Builds one selectable option: a radio button above an indented description, an optional link and
 * caller-supplied widgets, all inside a composite placed in an ExportOptionGroup. Clicking the
 * button or the description runs every consumer in the listeners list with this panel. The group
 * registers such a consumer when the panel adds itself, and uses it to keep exactly one option
 * selected.
 */
package t3.utils.export.wizard.pages.options;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.WidgetUtils;
import t3.utils.swt.GridDataBuilder;
import t3.utils.gui.FontCache;
import t3.utils.gui.FontKey;

public class ExportOptionPanel {
	
	private Composite panel;
	private Button radioButton;
	private Label descriptionLabel;
	private Link linkLabel;
	
	/**
	 * Package-visible so ButtonSelectionListener and LabelClickListener can iterate it; each entry
	 * is a Consumer that receives this panel.
	 */
	List listeners = new ArrayList();
		
	public ExportOptionPanel(ExportOptionGroup parent, ExportOptionItem item) {

		build(parent, item);
	}
	
	private void build(ExportOptionGroup parent, ExportOptionItem item) {
		panel = new Composite(parent, SWT.NULL);
		panel.setLayout(LayoutBuilder.create().margins(0, 0).spacing(-1, 0).build());
		panel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
		
		radioButton = new Button(panel, SWT.RADIO);
		radioButton.setFont(FontCache.getFont(FontKey.RADIO_BUTTON_MAIN_FONT, Display.getDefault()));
		radioButton.setText(item.getButtonText());

		radioButton.addSelectionListener(new ButtonSelectionListener(this));

		Composite textComposite = new Composite(panel, SWT.NULL);
		// The 14-pixel left margin indents the description and link under the radio button's text.
		textComposite.setLayout(LayoutBuilder.create().extendedMargins(14, 0, 0, 0).build());
		textComposite.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());

		descriptionLabel = new Label(textComposite, item.isMultiline() ? SWT.WRAP : SWT.NONE);
		descriptionLabel.setFont(FontCache.getFont(FontKey.RADIO_BUTTON_DESCRIPTION_FONT, Display.getDefault()));
		descriptionLabel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
		descriptionLabel.setText(item.getDescription());
		// Clicking the label also selects the option, because the description is a separate widget
		// from the button.
		descriptionLabel.addMouseListener(new LabelClickListener(this));

		// The link is created only for non-null, non-empty link text; otherwise linkLabel stays
		// null.
		if (!Strings.isNullOrEmpty(item.getLinkText())) {
			 linkLabel = new Link(textComposite, SWT.WRAP);
			 linkLabel.setFont(FontCache.getFont(FontKey.RADIO_BUTTON_LINK_FONT, Display.getDefault()));
			 linkLabel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());	
			 linkLabel.setText(item.getLinkText());
			 WidgetUtils.installLinkHandler(linkLabel);
		}
		
		// The action runs after the built-in children exist, so any widgets it adds appear below
		// the description and link.
		if(null != item.getAction())
			item.getAction().accept(textComposite);
		
		// Registering with the group last means the group's exclusive-selection consumer is added
		// only once the panel is fully built.
		parent.addPanel(this);
	}
	
	/**
	 * Only the button and description are toggled; the link and any widgets added by the action
	 * keep their state.
	 */
	public void setEnabled(boolean enabled) {
		radioButton.setEnabled(enabled);
		descriptionLabel.setEnabled(enabled);
	}
	
	public boolean isEnabled() {
		return radioButton.isEnabled();
	}
	
	public void setSelected(boolean selected) {
		 radioButton.setSelection(selected);
	}
	
	public void focus() {
		radioButton.setFocus();
	}
	
	public void addListener(Consumer c) {
		listeners.add(c);
	}

	public void setVisible(boolean visible) {
		panel.setVisible(visible);
	}

	/**
	 * The cast relies on build having set a GridData produced by GridDataBuilder.
	 */
	public GridData getLayoutData() {
		return (GridData) panel.getLayoutData();
	}
	
}
