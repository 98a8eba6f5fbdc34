/*
 * Shows a rounded, colored message strip with an icon, styled message text and a toolbar hint, all
 * colored from a ProfilerModel. setModel swaps the model, recolors the children and repaints. show
 * and hide toggle visibility together with the GridData exclude flag, so the parent's grid layout
 * gives space to the strip or takes it back.
 */
package t3.eldanex.gui.profiler;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;

import t3.eldanex.gui.profiler.model.ProfilerError;
import t3.utils.gui.dialogs.styles.ProfilerModel;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.gui.theming.DarkModeCheck;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.widgets.MessageText;
import t3.utils.swt.WidgetUtils;

public class ProfilerInfoPanel extends Composite {

	private ProfilerModel model;
	private Label iconLabel;
	private MessageText messageText;
	private ToolBar toolBar;

	/**
	 * The model must be non-null, because initialize reads its icon and colors right away.
	 */
	public ProfilerInfoPanel(Composite parent, ProfilerModel model) {
		super(parent, SWT.NONE);
		this.model = model;
		initialize();
	}

	public void initialize() {
		setLayout(LayoutBuilder.create().margins(5, 0).columns(3).spacing(5, 3).build());
		setLayoutData(GridDataBuilder.createFilled().setAlignment(SWT.FILL, SWT.CENTER).setGrabExcessSpace(true, true)
				.build());
		// Fills and then outlines a rounded rectangle with 5-pixel corner arcs. The outline uses
		// the size minus one so its right and bottom edges stay inside the drawable area.
		addPaintListener(e -> {
			Point s = getSize();
			e.gc.setLineStyle(SWT.LINE_SOLID);
			e.gc.setForeground(model.getForegroundColor());
			e.gc.setBackground(model.getBackgroundColor());
			e.gc.fillRoundRectangle(0, 0, s.x, s.y, 5, 5);
			e.gc.drawRoundRectangle(0, 0, s.x - 1, s.y - 1, 5, 5);
		});

		iconLabel = new Label(this, SWT.NONE);
		iconLabel.setLayoutData(
				GridDataBuilder.createFilled().setAlignment(SWT.FILL, SWT.FILL).setGrabExcessSpace(false, false).build());
		iconLabel.setImage(IconRegistry2.getIcon(model.getIcon()));
		iconLabel.setBackground(model.getBackgroundColor());

		messageText = new MessageText(this, SWT.WRAP);
		messageText.setLayoutData(GridDataBuilder.createFilled().setAlignment(SWT.FILL, SWT.CENTER)
				.setGrabExcessSpace(false, true).build());
		messageText.setForeground(model.getTextColor());
		messageText.setBackground(model.getBackgroundColor());

		// in dark mode the background color needs a little more attention
		if (DarkModeCheck.INSTANCE.isDarkMode()) {
			// In dark mode the composite's own background becomes black, which shows only outside
			// the rounded fill; the fill still uses the model color.
			setBackground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
		}
		messageText.setText("");

		// toolbar carrying the info hint
		toolBar = new ToolBar(this, SWT.NONE);
		toolBar.setLayout(LayoutBuilder.create().build());
		toolBar.setLayoutData(GridDataBuilder.createFilled().setAlignment(SWT.BEGINNING, SWT.CENTER)
				.setGrabExcessSpace(true, true).build());
		WidgetUtils.showHint(toolBar, ProfilerError.QUERY_PROFILER_INFO_MESSAGE.getMessage(), 200);
	}

	public void setMessage(StyledString message) {
		messageText.setStyledText(message);
	}

	/**
	 * The whole panel is redrawn because the paint listener reads colors from the current model on
	 * every paint.
	 */
	public void setModel(ProfilerModel model) {
		this.model = model;
		applyColors();
		layout(true, true);
		redraw();
	}

	/**
	 * Unlike initialize, this also sets the toolbar background.
	 */
	private void applyColors() {
		// icon
		iconLabel.setImage(IconRegistry2.getIcon(model.getIcon()));
		iconLabel.setBackground(model.getBackgroundColor());

		// message text
		messageText.setForeground(model.getTextColor());
		messageText.setBackground(model.getBackgroundColor());

		// toolbar
		toolBar.setBackground(model.getBackgroundColor());
	}

	public void show() {
		// Both checks make show do nothing while the panel is locked or already visible.
		if (!WidgetUtils.isLocked(this) && !isVisible()) {
			this.setVisible(true);
			this.getParent().update();
			((GridData) this.getLayoutData()).exclude = false;
			this.getParent().layout(true, true);
		}
	}

	public void hide() {
		if (!WidgetUtils.isLocked(this) && isVisible()) {
			this.setVisible(false);
			((GridData) this.getLayoutData()).exclude = true;
			this.getParent().layout(true, true);
		}
	}

	public void setToolBarVisible(boolean visible) {
		this.toolBar.setVisible(visible);
	}

}
