/*
 * Drives a borderless tour popup that walks the user from a welcome step 0 to a final step equal
 * to the step count. The window builds its header, icon, text and footer once in buildLayout.
 * After that, nextStep and previousStep move the step counter, and updateStep refreshes the
 * next-button label, icon, progress dots and nav bar before telling the TourManager. The header
 * and nav bar paint listeners store button positions in fields that the mouse listeners read back
 * for hit-testing, so those fields hold values from the latest paint. Time spent on each step
 * accumulates in stepDurations and is logged when close first runs.
 */
package t3.eldanex.gui.tour;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.utils.Platform;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.WidgetUtils;
import t3.utils.gui.ColorRegistry;
import t3.utils.gui.FontCache;
import t3.utils.gui.FontKey;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeManager;
import t3.utils.analytics.UsageTracker;

/**
 * Base class for feature tour windows.
 * Handles step navigation, shared UI layout and popup positioning logic.
 */
public class FeatureTour extends TutorialWindow {

	private static final Color HEADER_COLOR = ColorRegistry.getColor(new RGB(52, 88, 121));
	private static final Image DOT_GREY = IconRegistry2.getIcon(IconKey.ProgressDotGrey);
	private static final Image DOT_GREEN = IconRegistry2.getIcon(IconKey.ProgressDotGreen);
	/**
	 * Fixed part of the popup height; resizeToContent adds the title and description heights to
	 * it.
	 */
	private static final int baseHeight = WidgetUtils.isCompact() ? WidgetUtils.scaleHeight(113) : 119;
	private static final int navHeight = WidgetUtils.scaleHeight(32);
	/**
	 * Vertical text offset inside the nav buttons, shared by the Back, next and Learn more labels.
	 */
	private static final int navTextY = WidgetUtils.scaleHeight(7);

	private static final Image CLOSE_IMAGE = IconRegistry2.getIcon(IconKey.ClosePanel);
	/**
	 * Close icon size, used both to draw it in the header and as its hover hit box.
	 */
	static final int CLOSE_WIDTH = CLOSE_IMAGE.getImageData().width;
	static final int CLOSE_HEIGHT = CLOSE_IMAGE.getImageData().height;

	int closeX = 0; // x bounds of the ✕ button being displayed, calculated while painting.
	int learnMoreX = 0; // x bounds of the learn more button being displayed, calculated while painting.
	/**
	 * These widths and nextX are written by the nav bar paint listener and read by its mouse move
	 * listener; they stay zero until the first paint.
	 */
	int learnMoreWidth = 0;
	int backWidth = 0;
	int nextX = 0;
	int nextWidth = 0;

	private final IconKey iconKey;

	final Runnable onClose;
	final Runnable onFinish;

	private final TourManager manager;
	/**
	 * Step 0 is the welcome step, steps 1 to stepCount - 1 are middle steps with a back button and
	 * dots, and stepCount is the final step.
	 */
	private int step = 0;
	private final int stepCount; // total # of steps
	private String nextLabel = "Get started";
	private final String finalLabel;
	private final String title;

	private Composite iconArea;
	private Composite navBar;
	private Label iconLabel;
	private Label titleLabel;
	private Label descriptionLabel;
	private Composite dotsArea;
	private final List<Label> dotLabels = new ArrayList<>();
	private final Cursor handCursor = new Cursor(Display.getDefault(), SWT.CURSOR_HAND);
	private final Cursor arrowCursor = new Cursor(Display.getDefault(), SWT.NONE);

	/**
	 * Start of the timing window for the current step; recordStepTime adds the elapsed time to
	 * that step's slot and restarts the window.
	 */
	private long stepStartTime = System.currentTimeMillis();
	/**
	 * One slot per step from 0 through stepCount, so its length is stepCount + 1.
	 */
	private final long[] stepDurations;
	/**
	 * Set by the first close, so later calls skip logging, disposal and onClose.
	 */
	private boolean closed = false;

	protected FeatureTour(TourManager manager, Shell parentShell, int steps, String finalLabel,
			String title, IconKey icon, Runnable onClose, Runnable onFinish) {
		super(parentShell, WidgetUtils.scaleWidth(354), WidgetUtils.scaleHeight(baseHeight));
		// Tool window without trim; on macOS it is also application modal.
		setShellStyle(SWT.TOOL | SWT.NO_TRIM | (Platform.isMac() ? SWT.APPLICATION_MODAL : SWT.NONE));
		this.stepDurations = new long[steps + 1];
		iconKey = icon;
		this.manager = manager;
		this.stepCount = steps;
		this.finalLabel = finalLabel;
		this.title = title;

		this.onClose = onClose;
		this.onFinish = onFinish;
	}

	/**
	 * Runs at most once, because a second call sees closed under the lock and returns false. The
	 * current step's time is recorded after the shell closes and before the durations go to
	 * UsageTracker under the manager's tour type. The cursors are disposed before onClose runs.
	 */
	@Override
	public synchronized boolean close() {
		if (closed)
			return false;

		closed = true;
		boolean ret = super.close();
		recordStepTime();
		UsageTracker.INSTANCE.logFeatureTourUsage(manager.getType(), stepDurations);
		handCursor.dispose();
		arrowCursor.dispose();
		onClose.run();
		return ret;
	}

	/**
	 * Adds the time since stepStartTime to the current step's slot. Steps past stepCount have no
	 * slot, so they are skipped.
	 */
	private void recordStepTime() {
		if (getStep() > stepCount)
			return;

		stepDurations[getStep()] += (System.currentTimeMillis() - stepStartTime);
		stepStartTime = System.currentTimeMillis();
	}

	/**
	 * Positions the popup near a target rectangle, preferring placements that keep it within the parent's bounds.
	 *
	 * @param target the rectangle to position near (in screen coordinates)
	 * @param placement the preferred placement
	 * @param parent the shell whose bounds the popup should stay within
	 */
	protected void positionPopup(Rectangle target, Placement placement, Shell parent) {
		// NONE uses the target's top-left corner as the popup location, with no fitting and no
		// check on the parent.
		if (placement == Placement.NONE) {
			setLocation(target.x, target.y);
			return;
		}
		if (WidgetUtils.isDisposed(parent))
			return;

		// The usable area is the parent shell minus TourManager.headerHeight at its top, so a
		// candidate whose checked corner falls in that strip is rejected.
		Rectangle parentBounds = parent.getBounds();
		parentBounds.y += TourManager.headerHeight;
		parentBounds.height -= TourManager.headerHeight;
		final int MARGIN = 12;

		Map<Placement, Point> locs = new HashMap<>();
		// Try bottom first
		Point bottomLocation = new Point(target.x, target.y + target.height + MARGIN);
		// Bottom placement is accepted when the popup's lower-right corner plus one more margin
		// lies in the area. Example: target (100, 200, 50, 20) and a 354 × 119 popup give location
		// (100, 232) and check point (454, 363).
		Point bottomRight = new Point(bottomLocation.x + width, bottomLocation.y + height + MARGIN);
		if (parentBounds.contains(bottomRight))
			locs.put(Placement.BOTTOM, bottomLocation);
		// Try bottom right
		Point bottomRightLocation = new Point(target.x + target.width - width, target.y + target.height + MARGIN);
		// Aligns the popup's right edge with the target's right edge; only that edge and the
		// bottom edge plus margin are checked, not the popup's left edge.
		Point bottomRightCheck = new Point(target.x + target.width, bottomRightLocation.y + height + MARGIN);
		if (parentBounds.contains(bottomRightCheck))
			locs.put(Placement.BOTTOM_RIGHT, bottomRightLocation);
		// Try top
		Point topLocation = new Point(target.x, target.y - height - MARGIN);
		// The top and top-right placements check only the popup's top-left corner against the
		// area.
		if (parentBounds.contains(topLocation))
			locs.put(Placement.TOP, topLocation);
		// Try top right
		Point topRightLocation = new Point(target.x + target.width - width, target.y - height - MARGIN);
		if (parentBounds.contains(topRightLocation))
			locs.put(Placement.TOP_RIGHT, topRightLocation);

		if (!locs.isEmpty()) {
			Point point = locs.get(placement); // try user preferred placement first
			if (point != null) {
				setLocation(point);
				return;
			}
			// When the preferred placement is unavailable, the first entry the HashMap yields is
			// used, so the fallback has no fixed priority order.
			for (Point p : locs.values()) { // if fails, just take any placement option
				setLocation(p);
				return;
			}
		}
		// Last resort - below the target
		setLocation(bottomLocation);
	}

	int getStep() {
		return step;
	}

	/**
	 * Past the final step it only runs onClose and leaves the UI unchanged. Otherwise the label
	 * follows the step: with stepCount 4, step 0 shows Get started, steps 1 and 2 show Next, step
	 * 3 shows Finish and step 4 shows finalLabel.
	 */
	private void updateStep() {
		if (step > stepCount) {
			onClose.run();
			return;
		}
		if (step == 0)
			nextLabel = "Get started";
		else if (step < stepCount - 1)
			nextLabel = "Next";
		else if (step == stepCount - 1)
			nextLabel = "Finish";
		else
			nextLabel = finalLabel;

		updateIcon();
		updateDots();
		// The redraw makes the nav bar paint listener pick up the new label and button layout.
		navBar.redraw();
		// The manager hears of the change only after the popup's own widgets are updated.
		manager.onStepChanged(step);
	}

	public void previousStep() {
		// Time is charged to the step being left before the counter moves.
		recordStepTime();
		step--;
		updateStep();
	}

	public void nextStep() {
		// Same order as previousStep: charge the old step, then advance.
		recordStepTime();
		step++;
		updateStep();
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// The size comes from the inherited width and height; resizeToContent later changes the
		// height.
		newShell.setBackground(backgroundColor);
		newShell.setSize(width, height);
	}

	public Composite buildLayout(Composite parent) {
		// The border and header colour is a theme colour in dark mode, or grey if the theme lacks
		// it, and a fixed light grey otherwise.
		Color borderColor = ThemeManager.current.isDarkTheme() ? Theme.getColor("alternate-background",
			Display.getDefault().getSystemColor(SWT.COLOR_GRAY)) : ColorRegistry.getColor(new RGB(229, 230, 229));
		Composite container = new Composite(parent, SWT.NONE);
		container.setBackground(backgroundColor);
		container.setLayout(LayoutBuilder.create().setColumns(2).setMargins(0, 0).build());
		container.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, true).build());

		// Header
		ContainerComposite header = new ContainerComposite(container, SWT.NONE);
		header.setLayout(LayoutBuilder.create().build());
		// The header spans both container columns, above the icon and content columns.
		Object layoutData = GridDataBuilder.createFilled().setSizeHint(SWT.DEFAULT, 35).setGrabExcessSpace(true, false).setSpan(2, 1).build();
		header.setLayoutData(layoutData);
		header.setBackground(borderColor);
		header.addPaintListener(e -> {
			GC gc = e.gc;
			int padding = WidgetUtils.scaleHeight(15);
			gc.setFont(FontCache.get(FontKey.DIALOG_ERROR_MESSAGE_FONT, Display.getCurrent()));
			gc.setForeground(ColorRegistry.getRgbColor(153, 153, 153));
			gc.drawText(title, padding, WidgetUtils.scaleHeight(11));

			// closeX is recomputed on each paint from the header width, so the close icon stays
			// right-aligned with the same padding as the title.
			closeX = header.getBounds().width - padding - CLOSE_WIDTH;
			gc.drawImage(CLOSE_IMAGE, closeX, WidgetUtils.scaleHeight(10));
		});
		header.addMouseListener(new HeaderClickListener(this));
		header.addMouseMoveListener(e -> {
			int closeY = WidgetUtils.scaleHeight(10);
			// Shows the hand cursor only over the close icon's rectangle, using the closeX from
			// the latest header paint.
			if (e.x >= closeX && e.x <= closeX + CLOSE_WIDTH && e.y >= closeY && e.y <= closeY + CLOSE_HEIGHT)
				header.setCursor(handCursor);
			else
				header.setCursor(arrowCursor);
		});

		// Icon area
		iconArea = new Composite(container, SWT.NONE);
		iconArea.setLayout(LayoutBuilder.create().setPadding(15, 0, 15, 0).build());
		// The icon area fills the first column and grows only vertically; the content column takes
		// the extra width.
		layoutData = GridDataBuilder.createFilled().setGrabExcessSpace(false, true).setAlignment(SWT.BEGINNING, SWT.BEGINNING).build();
		iconArea.setLayoutData(layoutData);
		iconArea.setBackground(backgroundColor);
		iconLabel = new Label(iconArea, SWT.NONE);
		iconLabel.setImage(IconRegistry2.getIcon(iconKey));
		iconLabel.setBackground(backgroundColor);

		// Content + footer
		Composite content = new Composite(container, SWT.NONE);
		content.setLayout(LayoutBuilder.create().setMargins(0, 10).setPadding(15, 15, 15, 15).build());
		layoutData = GridDataBuilder.createFilled().setSizeHint(1, 1).setGrabExcessSpace(true, true).build();
		content.setLayoutData(layoutData);
		content.setBackground(backgroundColor);
		// Content
		Composite contentArea = new Composite(content, SWT.NONE);
		contentArea.setLayout(LayoutBuilder.create().setMargins(0, 5).build());
		contentArea.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).build());
		contentArea.setBackground(backgroundColor);
		titleLabel = new Label(contentArea, SWT.WRAP);
		titleLabel.setBackground(backgroundColor);
		titleLabel.setFont(FontCache.get(FontKey.HIGHLIGHT_TITLE, Display.getCurrent()));
		titleLabel.setLayoutData(GridDataBuilder.create().setGrabExcessSpace(true, false).build());
		titleLabel.addControlListener(new TitleLabelResizeListener(this));
		descriptionLabel = new Label(contentArea, SWT.WRAP);
		descriptionLabel.setBackground(backgroundColor);
		descriptionLabel.setFont(FontCache.get(FontKey.DISMISSIBLE_DIALOG_MAIN_FONT, Display.getCurrent()));
		descriptionLabel.setLayoutData(GridDataBuilder.create().setGrabExcessSpace(true, false).build());
		descriptionLabel.addControlListener(new HeaderResizeListener(this));

		// Footer
		Composite footer = new Composite(content, SWT.NONE);
		// Two columns: the nav bar on the left and the progress dots on the right.
		footer.setLayout(LayoutBuilder.create().setColumns(2).build());
		layoutData = GridDataBuilder.createFilled().setGrabExcessSpace(true, false).setSizeHint(SWT.DEFAULT, 35).build();
		footer.setLayoutData(layoutData);
		footer.setBackground(backgroundColor);
		// Navigation bar
		navBar = new Composite(footer, SWT.NONE);
		navBar.setLayout(LayoutBuilder.create().build());
		navBar.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, true).build());
		navBar.setBackground(backgroundColor);
		final Image backArrow = IconRegistry2.getIcon(IconKey.BackArrow);
		final Image nextArrow = IconRegistry2.getIcon(IconKey.WhiteNextArrow);
		navBar.addPaintListener(e -> {
			GC gc = e.gc; // paint the back button
			String LearnMore = "Learn more";
			// nextX is reset on each paint, so the next button starts at 0 when no back button is
			// drawn.
			nextX = 0;
			if (hasBackButton()) {
				String back = "Back";
				// The back button's width is its text width plus 40 scaled units for the arrow and
				// padding, and the next button starts 10 scaled units after it. Example at scale 1
				// with text 30 wide: backWidth 70, nextX 80.
				backWidth = WidgetUtils.scaleWidth(40) + gc.textExtent(back).x;
				gc.drawImage(backArrow, WidgetUtils.scaleWidth(8), WidgetUtils.scaleHeight(8));
				gc.setForeground(Theme.getColor("smooth-border", Display.getCurrent().getSystemColor(SWT.COLOR_GRAY)));
				gc.drawRectangle(0, 0, backWidth, navHeight);
				nextX = backWidth + WidgetUtils.scaleWidth(10);
				gc.setForeground(Theme.getColor("text-alternate", Display.getCurrent().getSystemColor(SWT.COLOR_BLACK)));
				gc.drawText(back, WidgetUtils.scaleWidth(10 + backArrow.getImageData().width), navTextY);
			}
			// paint the next button
			nextWidth = WidgetUtils.scaleWidth(40) + gc.textExtent(nextLabel).x;
			gc.setBackground(HEADER_COLOR);
			gc.fillRectangle(nextX, 0, nextWidth, navHeight);
			gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
			gc.setFont(FontCache.get(FontKey.DISMISSIBLE_DIALOG_MAIN_FONT, Display.getCurrent()));
			gc.drawText(nextLabel, nextX + WidgetUtils.scaleWidth(10), navTextY);
			// The arrow sits 14 scaled units past the end of the label, inside the 40 units of
			// extra width.
			gc.drawImage(nextArrow, nextX + gc.textExtent(nextLabel).x + WidgetUtils.scaleWidth(14),
				WidgetUtils.scaleHeight(8));
			if (isLastStep()) {
				gc.setBackground(navBar.getBackground());
				gc.setForeground(Theme.getColor("links", ColorRegistry.getRgbColor(68, 128, 234)));
				gc.setFont(FontCache.get(FontKey.DISMISSIBLE_DIALOG_MAIN_FONT, Display.getDefault()));
				// Learn more is drawn only on the final step, 20 scaled units right of the next
				// button; its x and width are stored for hover tests.
				learnMoreX = nextX + nextWidth + WidgetUtils.scaleWidth(20);
				learnMoreWidth = gc.textExtent(LearnMore).x;
				gc.drawText(LearnMore, learnMoreX, navTextY);
			}
		});
		navBar.addMouseListener(new NavBarMouseListener(this));
		navBar.addMouseMoveListener(e -> {
			if (hasBackButton()) {
				// With a back button, the hand cursor covers 0 to backWidth and the next button's
				// span. Learn more is not tested here because it is only drawn on the final step,
				// which has no back button.
				if (e.x >= 0 && e.x <= backWidth)
					navBar.setCursor(handCursor);
				else if (e.x >= nextX && e.x <= nextX + nextWidth)
					navBar.setCursor(handCursor);
				else
					navBar.setCursor(arrowCursor);
			}
			else {
				// Without a back button nextX is 0, so the next button spans 0 to nextWidth.
				if (e.x >= 0 && e.x <= nextWidth)
					navBar.setCursor(handCursor);
				else if (isLastStep() && e.x > learnMoreX && e.x < learnMoreX + learnMoreWidth) {
					navBar.setCursor(handCursor);
				}
				else
					navBar.setCursor(arrowCursor);
			}
		});
		// Dots area
		dotsArea = new Composite(footer, SWT.NONE);
		// One column and one dot per middle step, so a four-step tour has 3 dots.
		dotsArea.setLayout(LayoutBuilder.create().setMargins(5, 0).setColumns(stepCount - 1).build());
		layoutData = GridDataBuilder.createFilled().setAlignment(SWT.END, SWT.CENTER).build();
		dotsArea.setLayoutData(layoutData);
		dotsArea.setBackground(backgroundColor);
		// Create dots
		for (int i = 0; i < stepCount - 1; i++) {
			Label dot = new Label(dotsArea, SWT.NONE);
			dot.setImage(DOT_GREY);
			dot.setBackground(backgroundColor);
			dotLabels.add(dot);
		}
		dotsArea.setVisible(false); // hide unless back button is present
		return container;
	}

	final boolean hasBackButton() {
		// True only for the middle steps 1 to stepCount - 1; the welcome and final steps have no
		// back button.
		return step > 0 && step < stepCount;
	}

	final boolean isLastStep() {
		// The final step equals stepCount, one past stepCount - 1, the step that shows Finish.
		return step == stepCount;
	}

	public void setTitleText(String text) {
		// Does nothing once the label is disposed; requestLayout makes the parent re-flow the
		// wrapped text.
		if (!WidgetUtils.isDisposed(titleLabel)) {
			titleLabel.setText(text);
			titleLabel.requestLayout();
		}
	}

	public void setDescriptionText(String text) {
		// Same disposal guard and re-flow as setTitleText.
		if (!WidgetUtils.isDisposed(descriptionLabel)) {
			descriptionLabel.setText(text);
			descriptionLabel.requestLayout();
		}
	}

	public synchronized void resizeToContent() {
		Shell shell = getShell();
		if (WidgetUtils.isDisposed(shell))
			return;

		// Laying out first makes the label bounds reflect the latest text before they are added to
		// baseHeight.
		shell.layout(true, true);
		height = baseHeight + titleLabel.getBounds().height + descriptionLabel.getBounds().height;
		shell.setSize(width, height);
	}

	private void updateIcon() {
		// Step 0 shows the tour's own icon and the final step a green tick. Middle steps exclude
		// the icon area from the grid, so the content column takes its width.
		if (step == 0) {
			((GridData) iconArea.getLayoutData()).exclude = false;
			iconArea.setVisible(true);
			iconLabel.setImage(IconRegistry2.getIcon(iconKey));
		}
		else if (step == stepCount) {
			((GridData) iconArea.getLayoutData()).exclude = false;
			iconArea.setVisible(true);
			iconLabel.setImage(IconRegistry2.getIcon(IconKey.LargeTickGreen));
		}
		else {
			((GridData) iconArea.getLayoutData()).exclude = true;
			iconArea.setVisible(false);
		}
		iconArea.layout();
	}

	private void updateDots() {
		// Middle steps show the dots with the current one green: dot i is green at step i + 1.
		if (hasBackButton()) {
			dotsArea.setVisible(true);
			for (int i = 0; i < stepCount - 1; i++) {
				Label dot = dotLabels.get(i);
				dot.setImage(step == i + 1 ? DOT_GREEN : DOT_GREY);
			}
		}
		else {
			dotsArea.setVisible(false);
			// On the final step the dots area is also dropped from the footer's layout.
			if (isLastStep()) {
				((GridData) dotsArea.getLayoutData()).exclude = true;
			}
		}
		dotsArea.layout();
	}

	/**
	 * Returns the container from buildLayout, which creates the widgets that the step updates
	 * change.
	 */
	public Control createContents(Composite parent) {
		return buildLayout(parent);
	}
}
