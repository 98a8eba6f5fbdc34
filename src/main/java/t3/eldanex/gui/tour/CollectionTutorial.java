/*
 * Drives the collection viewer's guided tour as a lazily created singleton with a step count of 5.
 * Welcome is step 0; the filter, builder, run and results steps are 1 to 4; the finish view is
 * keyed on stepCount. Each show method returns early unless the inherited step matches its index
 * and the tour is open. The highlighted steps set the text, then compute a display rectangle
 * around their target inside a runOnLayout callback and pass it to applyBounds and placeWindow.
 * The welcome and finish steps centre the tour on the main shell instead.
 */
package t3.eldanex.gui.tour;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.Resources2;
import t3.utils.swt.WidgetUtils;
import t3.utils.gui.icons.IconKey;

public class CollectionTutorial extends TourManager {
	private static CollectionTutorial instance;

	/**
	 * Later calls are ignored and keep the first shell.
	 */
	public static void createInstance(Shell mainShell) {
		if (instance == null) {
			instance = new CollectionTutorial(mainShell);
		}
	}

	/**
	 * Returns null before createInstance has been called.
	 */
	public static CollectionTutorial getInstance() {
		return instance;
	}

	private CollectionTutorial(Shell mainShell) {
		super(mainShell, 5, IconKey.GlobalToolBarCollection, "Start querying", "Welcome to the Collection Viewer",
				Resources2.TUTORIAL_COLLECTION.get());
	}

	public void showWelcome() {
		if (currentStep() != 0 || closed)
			return;

		WidgetUtils.runAsync(() -> {
			bringToFront();

			tour.setTitleText("Welcome to the Collection Viewer");
			tour.setDescriptionText(
					"Learn how to explore collections and manage your data in four short steps.");

			Rectangle mainShellLoc = mainShell.getBounds();
			// x is the shell's centre minus half the tour width: a shell at x 0 that is 1200 wide,
			// with a 400-wide tour, gives 600 - 200 = 400.
			Rectangle destLoc = new Rectangle(mainShellLoc.x + mainShellLoc.width / 2 - tour.width / 2,
					mainShellLoc.y + mainShellLoc.height / 2 - tour.height / 2, tour.width, tour.height);

			// A 1 by 1 area at the shell's centre is given to applyBounds because no widget is
			// singled out.
			applyBounds(new Rectangle(mainShellLoc.x + mainShellLoc.width / 2, mainShellLoc.y + mainShellLoc.height / 2,
					1, 1));

			placeWindow(destLoc, Placement.NONE);
		});
	}

	/**
	 * Show Filter Step
	 */
	public void showFilterStep(Composite filterComp) {
		if (currentStep() != 1 || closed)
			return;

		tour.setTitleText("Filter your data");
		tour.setDescriptionText(
				"Browse the entire collection, or write your own query to filter the data you need. "
				+ "Custom JavaScript and parameters are supported for advanced use.");

		WidgetUtils.runOnLayout(filterComp, (Runnable) () -> {
			Point loc = filterComp.toDisplay(0, 0);
			Rectangle size = filterComp.getBounds();

			// Adds a one-pixel margin on each side: a composite at display (10, 40) sized 500 by
			// 60 gives (9, 39, 502, 62).
			Rectangle destLoc = new Rectangle(loc.x - 1, loc.y - 1, size.width + 2, size.height + 2);

			applyBounds(destLoc);

			placeWindow(destLoc, Placement.BOTTOM);
		});
	}

	/**
	 * Show Builder Step
	 */
	public void showBuilderStep(Composite builderComp) {
		if (currentStep() != 2 || closed)
			return;

		tour.setTitleText("Create and run complex queries in minutes");
		tour.setDescriptionText("Visual Query Builder helps you to create complex queries in minutes.");

		WidgetUtils.runOnLayout(builderComp, (Runnable) () -> {
			Point loc = builderComp.toDisplay(0, 0);
			Rectangle size = builderComp.getBounds();

			// The width is the raw composite width with no +2. A composite 300 by 80 at (200, 150)
			// gives (199, 149, 300, 82), so the area stops one pixel inside the composite's right
			// edge.
			Rectangle destLoc = new Rectangle(loc.x - 1, loc.y - 1, size.width, size.height + 2);

			applyBounds(destLoc);

			placeWindow(destLoc, Placement.BOTTOM_RIGHT);
		});
	}

	/**
	 * Show Run Step
	 */
	public void showRunStep(ToolBar btnBar) {
		if (currentStep() != 3 || closed)
			return;

		tour.setTitleText("Run, save, and manage your queries");
		tour.setDescriptionText(
				"Run your queries, save, and load your most used queries, and copy and "
				+ "paste them for use in other tools.");

		WidgetUtils.runOnLayout(btnBar, (Runnable) () -> {
			Point loc = btnBar.toDisplay(0, 0);
			// The height is that of the whole bar, but the width is summed from the items below.
			int height = btnBar.getBounds().height;

			int width = 0;
			// Summing the item widths measures only the buttons and ignores any spare bar width:
			// items 24 and 30 wide give 54, and 56 with the margin. An empty bar gives a width of
			// 0, which becomes 2.
			for (ToolItem item : btnBar.getItems()) {
				width += item.getBounds().width;
			}

			Rectangle destLoc = new Rectangle(loc.x - 1, loc.y - 1, width + 2, height + 2);

			applyBounds(destLoc);

			placeWindow(destLoc, Placement.BOTTOM);
		});
	}

	/**
	 * Show Results Step
	 */
	public void showResultsStep(Composite resultComp) {
		if (currentStep() != 4 || closed)
			return;

		tour.setTitleText("Explore the results");
		tour.setDescriptionText("Explore your data and customize the way you browse it. Add data, remove data, or edit data. "
		+ "Access data using ready-made code for the most popular scripting languages.");

		WidgetUtils.runOnLayout(resultComp, (Runnable) () -> {
			Point loc = resultComp.toDisplay(0, 0);
			Rectangle size = resultComp.getBounds();

			// Uses the same one-pixel margin, with the tour placed above the results via TOP.
			Rectangle destLoc = new Rectangle(loc.x - 1, loc.y - 1, size.width + 2, size.height + 2);

			applyBounds(destLoc);

			placeWindow(destLoc, Placement.TOP);
		});
	}

	/**
	 * Show Finish Step
	 */
	public void showFinish() {
		// Compares against stepCount rather than a literal index.
		if (currentStep() != stepCount || closed)
			return;

		// Unlike showWelcome, this block does not call bringToFront.
		WidgetUtils.runAsync(() -> {
			tour.setTitleText("All set!");
			tour.setDescriptionText("You are ready to start querying. Learn more about how to use this "
					+ "tool in our Knowledge Base.");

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
		return TourType.COLLECTION;
	}
}
