package t3.eldanex.gui.tour;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.icons.IconKey;
import t3.utils.swt.WidgetUtils;

/**
 * Runs one feature tour over a window: the tour card (FeatureTour) with its steps, and a nearly
 * invisible window over the control the current step points at. Each tour registers the action
 * that shows each step; the card calls back here when the user moves between steps, and the
 * window calls updatePosition when it moves or is resized, so the card follows its control.
 */
public abstract class TourManager {

	/** The strip at the top of the window (title bar and toolbar) the card is never placed over. */
	public static final int headerHeight = WidgetUtils.scaleHeight(35);

	protected final Shell mainShell;
	protected final int stepCount;
	protected final FeatureTour tour;
	protected boolean closed = false;

	private final ActivationWindow highlightWindow;
	private final String learnMoreUrl;
	private final Map<Integer, Runnable> stepActions = new HashMap<>();

	/**
	 * @param steps the number of numbered steps; the step index runs from the welcome screen (0)
	 *        to the final screen (steps)
	 * @param learnMoreUrl opened by "Learn more" on the final screen
	 */
	protected TourManager(Shell mainShell, int steps, IconKey icon, String finalLabel, String title, String learnMoreUrl) {
		this.mainShell = mainShell;
		this.stepCount = steps;
		this.learnMoreUrl = learnMoreUrl;
		this.tour = new FeatureTour(this, mainShell, steps, finalLabel, title, icon, this::close, this::openLearnMore);
		this.highlightWindow = new ActivationWindow(mainShell, this::bringToFront);
	}

	/** The kind of tour, reported with the time spent on each step. */
	public abstract TourType getType();

	/** Registers the action that shows the given step; anchor is the control it points at, if any. */
	public void addStep(int step, Runnable show, Control anchor) {
		stepActions.put(step, show);
	}

	/** Same as {@link #addStep}. */
	public void showStep(int step, Runnable show, Control anchor) {
		addStep(step, show, anchor);
	}

	public int currentStep() {
		return tour.getStep();
	}

	/** Called by the card after the user moved to another step: shows that step. */
	void onStepChanged(int step) {
		Runnable show = stepActions.get(step);
		if (show != null && !closed) {
			show.run();
		}
	}

	/**
	 * Places the card and the highlight again for the current step, after the window moved; after a
	 * resize the card is also refitted to its text.
	 */
	public void updatePosition(boolean resized) {
		if (closed) {
			return;
		}
		if (resized) {
			tour.resizeToContent();
		}
		onStepChanged(currentStep());
	}

	/** Opens the card and the highlight window if they are not open yet. */
	protected void reset() {
		if (WidgetUtils.isDisposed(tour.getShell())) {
			tour.open();
		}
		if (WidgetUtils.isDisposed(highlightWindow.getShell())) {
			highlightWindow.open();
		}
	}

	/** Shows the card above the window and the highlight. */
	protected void bringToFront() {
		if (closed) {
			return;
		}
		reset();
		tour.getShell().moveAbove(null);
		tour.getShell().setVisible(true);
	}

	/** Puts the highlight over the given area (screen coordinates). */
	protected void applyBounds(Rectangle area) {
		reset();
		highlightWindow.placeShell(area, Placement.BOTTOM);
	}

	/** Places the card near the target area, at the preferred side where it fits in the window. */
	protected void placeWindow(Rectangle target, Placement placement) {
		reset();
		tour.positionPopup(target, placement, mainShell);
		tour.getShell().setVisible(true);
	}

	/** Closes the card and the highlight; the tour cannot be shown again. */
	public void close() {
		if (closed) {
			return;
		}
		closed = true;
		tour.close();
		highlightWindow.close();
	}

	private void openLearnMore() {
		if (learnMoreUrl != null) {
			Program.launch(learnMoreUrl);
		}
		close();
	}
}
