/*
 * Drives a five-step guided tour of the aggregation editor as a lazily created singleton. Callers
 * first call createInstance with the main shell, then fetch the tour with getInstance and call
 * each show method when the matching editor part is available. Each show method acts only when the
 * inherited current step equals its own index and the tour is not closed, so calls made out of
 * order are ignored. A highlighted step sets the tour text, computes a display rectangle around
 * its target widget, and passes that rectangle to applyBounds and then to placeWindow with a
 * Placement. Closing also passes the active tab's content to the aggregation tutorial event.
 */
package t3.eldanex.gui.tour;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

import app.eldanex.gui.AppWindow;
import t3.utils.Resources2;
import t3.utils.events.TutorialEvents;
import t3.utils.swt.AggregationToolBar;
import t3.utils.swt.WidgetUtils;
import t3.utils.gui.icons.IconKey;

/**
 * 
 * Multi-step feature overview of the Aggregation Editor.
 * 
 */
public class AggregationTutorial extends TourManager {
	private static AggregationTutorial instance;

	/**
	 * Only the first call constructs the tour; later calls keep the existing instance even if they
	 * pass another shell.
	 */
	public static void createInstance(Shell mainShell) {
		if (instance == null) {
			instance = new AggregationTutorial(mainShell);
		}
	}

	/**
	 * Returns null until createInstance has been called.
	 */
	public static AggregationTutorial getInstance() {
		return instance;
	}

	@Override
	public void close() {
		// Returns at once when the tour is already marked closed.
		if (closed) {
			return;
		}

		super.close();

		// report the closed tutorial for the active tab
		if (AppWindow.getInstance().getDocumentTabs()!=null &&
				AppWindow.getInstance().getDocumentTabs().getActiveTab()!=null && 
				AppWindow.getInstance().getDocumentTabs().getActiveTab().getActiveContent()!=null) {
			// Reached only when the tabs, the active tab and its content are all non-null; if any
			// link is missing, the event is skipped.
			TutorialEvents.AGGREGATION.getInAppTutorial(
					AppWindow.getInstance().getDocumentTabs().getActiveTab().getActiveContent());
		}
	}

	private AggregationTutorial(Shell mainShell) {
		// Passes 5 as the step count; the show methods below use indices 0 through 4, and
		// showFinish is keyed on stepCount.
		super(mainShell, 5, IconKey.GlobalToolBarAggregation, "Get started", "Welcome to the Aggregation Editor",
				Resources2.TUTORIAL_AGGREGATION.get());
	}

	public void showWelcome() {
		if (currentStep() != 0 || closed)
			return;

		// Deferred through runAsync, so the text, the shell bounds and the tour size are read when
		// the block runs rather than at the call.
		WidgetUtils.runAsync(() -> {
			bringToFront();

			tour.setTitleText("Welcome to the Aggregation Editor");
			tour.setDescriptionText("Learn to write complex aggregate queries with greater confidence and "
					+ "accuracy in just 4 steps.");

			Rectangle mainShellLoc = mainShell.getBounds();
			// Centres the tour on the main shell: with the shell at x 100, a shell width of 1000
			// and a tour width of 400, x is 100 + 500 - 200 = 400; y is worked out the same way.
			Rectangle destLoc = new Rectangle(mainShellLoc.x + mainShellLoc.width / 2 - tour.width / 2,
					mainShellLoc.y + mainShellLoc.height / 2 - tour.height / 2, tour.width, tour.height);

			// The area given to applyBounds is a 1 by 1 point at the shell's centre, since the
			// welcome step singles out no widget.
			applyBounds(new Rectangle(mainShellLoc.x + mainShellLoc.width / 2, mainShellLoc.y + mainShellLoc.height / 2,
					1, 1));

			placeWindow(destLoc, Placement.NONE);
		});
	}

	/**
	 * Show Operator Step
	 */
	public void showOperatorStep(Composite editorComp) {
		if (currentStep() != 1 || closed)
			return;

		// The texts are set immediately, while the geometry is computed inside the runOnLayout
		// callback for editorComp.
		tour.setTitleText("Set the operator and write your query");
		tour.setDescriptionText("Select the stage operator and create queries that benefit from powerful autocompletion "
				+ "and advanced editing options. A guide to get you started is available at a glance.");

		WidgetUtils.runOnLayout(editorComp, (Runnable) () -> {
			Point loc = editorComp.toDisplay(0, 0);
			Rectangle size = editorComp.getBounds();

			// Widens the widget's area by one pixel on each side: a composite at display (200,
			// 150) sized 300 by 80 gives (199, 149, 302, 82). Only the width and height come from
			// getBounds, because its x and y are relative to the parent; the origin comes from
			// toDisplay.
			Rectangle destLoc = new Rectangle(loc.x - 1, loc.y - 1, size.width + 2, size.height + 2);

			applyBounds(destLoc);

			placeWindow(destLoc, Placement.BOTTOM);
		});
	}

	/**
	 * Show Debug Step
	 */
	public void showDebugStep(Composite debugComp) {
		if (currentStep() != 2 || closed)
			return;

		tour.setTitleText("Make debugging easy");
		tour.setDescriptionText("Check the input and output of each stage, so that you\u2019re sure your"
				+ " MongoDB aggregation query is on track.");

		WidgetUtils.runOnLayout(debugComp, (Runnable) () -> {
			Point loc = debugComp.toDisplay(0, 0);
			Rectangle size = debugComp.getBounds();

			// Uses the same one-pixel margin as the operator step, but passes TOP instead of
			// BOTTOM for this target.
			Rectangle destLoc = new Rectangle(loc.x - 1, loc.y - 1, size.width + 2, size.height + 2);

			applyBounds(destLoc);

			placeWindow(destLoc, Placement.TOP);
		});
	}

	/**
	 * Show Pipeline Step
	 */
	public void showPipelineStep(AggregationToolBar toolBar) {
		if (currentStep() != 3 || closed)
			return;

		tour.setTitleText("Get the full picture");
		tour.setDescriptionText("Get a full overview of the pipeline you are building. Manage queries one stage "
				+ "at a time, see how they are processed in that stage, and export your aggregation in multiple "
				+ "scripting languages.");

		WidgetUtils.runOnLayout(toolBar, (Runnable) () -> {
			Point loc = toolBar.toDisplay(0, 0);
			// Takes the last tool item, so the bar must hold at least one item; getItem(-1) on an
			// empty bar throws.
			Rectangle itemLoc = toolBar.getItem(toolBar.getItemCount() - 1).getBounds();

			// The width runs from the bar's origin to the last item's right edge plus 3: a last
			// item at x 120 that is 30 wide gives 153. The height is the item's height plus 2, not
			// the bar's height.
			Rectangle destLoc = new Rectangle(loc.x - 1, loc.y - 1, itemLoc.x + itemLoc.width + 3,
					itemLoc.height + 2);

			applyBounds(destLoc);

			placeWindow(destLoc, Placement.BOTTOM);
		});
	}

	/**
	 * Show Run Step
	 */
	public void showRunStep(Composite btnBar) {
		if (currentStep() != 4 || closed)
			return;

		tour.setTitleText("Run and manage your aggregation");
		tour.setDescriptionText("Run and manage your pipeline, save, and load your most used queries.");

		WidgetUtils.runOnLayout(btnBar, (Runnable) () -> {
			Point loc = btnBar.toDisplay(0, 0);
			Rectangle btnBarLoc = btnBar.getBounds();

			// Covers the whole button bar with the one-pixel margin on every side.
			Rectangle destLoc = new Rectangle(loc.x - 1, loc.y - 1, btnBarLoc.width + 2, btnBarLoc.height + 2);

			applyBounds(destLoc);

			placeWindow(destLoc, Placement.BOTTOM);
		});
	}

	/**
	 * Show Finish Step
	 */
	public void showFinish() {
		// Compares against stepCount rather than a literal index.
		if (currentStep() != stepCount || closed)
			return;

		// Unlike showWelcome, this block does not call bringToFront; the centring arithmetic is
		// the same.
		WidgetUtils.runAsync(() -> {
			tour.setTitleText("All set!");
			tour.setDescriptionText("You are ready to master aggregate queries. Learn more about how to "
					+ "use this tool in our Knowledge Base.");

			Rectangle mainShellLoc = mainShell.getBounds();
			Rectangle destLoc = new Rectangle(mainShellLoc.x + mainShellLoc.width / 2 - tour.width / 2,
					mainShellLoc.y + mainShellLoc.height / 2 - tour.height / 2, tour.width, tour.height);

			applyBounds(new Rectangle(mainShellLoc.x + mainShellLoc.width / 2, mainShellLoc.y + mainShellLoc.height / 2,
					1, 1));

			placeWindow(destLoc, Placement.NONE);
		});
	}

	@Override
	public TourType getType() {
		return TourType.AGGREGATION;
	}
}
