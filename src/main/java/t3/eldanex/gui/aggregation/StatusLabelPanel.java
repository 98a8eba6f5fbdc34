/*
 * Shows a centred info icon and a wrapping message between two spacers, with a Run button on the
 * toolbar. Callers change the text with setMessage. setBackground and setEnabled extend the base
 * behaviour to the labels and the Run item.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.docsview.AbstractDocsComposite;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;

public class StatusLabelPanel extends AbstractDocsComposite {
	
	protected Runnable refresher;
	protected Label messageLabel;
	protected Label iconLabel;
	protected Label topSpacer, bottomSpacer;
	protected ToolItem runItem;
	
	public StatusLabelPanel(final Composite parent, final Runnable refresher) {
		super(parent, true);
		this.refresher = refresher;
	}
	
	@Override
	protected void initContent() {
		content.setLayout(LayoutBuilder.create().columns(1).build());
		
		// The top and bottom spacers both grab spare vertical space and split it evenly, so the
		// icon and message sit in the vertical middle of the panel.
		topSpacer = new Label(content, SWT.NONE);
		topSpacer.setLayoutData(GridDataBuilder.create()
				.align(SWT.FILL, SWT.FILL)
				.grab(true, true).build());

		iconLabel = new Label(content, SWT.NONE);
		iconLabel.setImage(IconRegistry2.getIcon(IconKey.Info));
		iconLabel.setLayoutData(GridDataBuilder.create()
				.align(SWT.FILL, SWT.CENTER)
				.grab(true, false).build());
		iconLabel.setAlignment(SWT.CENTER);
		
		// SWT.WRAP lets a long message break across lines instead of stretching one line.
		messageLabel = new Label(content, SWT.WRAP);
		messageLabel.setLayoutData(GridDataBuilder.create()
				.align(SWT.CENTER, SWT.CENTER)
				.grab(true, false).build());
		messageLabel.setAlignment(SWT.CENTER);
		
		bottomSpacer = new Label(content, SWT.NONE);
		bottomSpacer.setLayoutData(GridDataBuilder.create()
				.align(SWT.FILL, SWT.FILL)
				.grab(true, true).build());
	}
	
	public void setMessage(final String message) {
		messageLabel.setText(message);
		// Re-laying out the parent and all its descendants lets the label take the size of the new
		// text; without it, the old size would clip or pad the message.
		messageLabel.getParent().layout(true, true);
	}
	
	@Override
	protected void afterToolBarCreated() {
		runItem = new ToolItem(toolBar, SWT.PUSH);
		runItem.setImage(IconRegistry2.getIcon(IconKey.Run));
		runItem.setToolTipText("Run");
		// Clicks go to a StatusRunListener that is given this panel.
		runItem.addSelectionListener(new StatusRunListener(this));
	}
	
	@Override
	public void setBackground(final Color color) {
		super.setBackground(color);
		// The base constructor styles the panel before initContent has made the labels; they
		// inherit the colour then (the base checks its own parts for that moment the same way).
		if (messageLabel == null)
			return;
		messageLabel.setBackground(color);
		iconLabel.setBackground(color);
		topSpacer.setBackground(color);
		bottomSpacer.setBackground(color);
	}
	
	@Override
	public void setEnabled(final boolean enabled) {
		super.setEnabled(enabled);
		runItem.setEnabled(enabled);
	}
	
}
