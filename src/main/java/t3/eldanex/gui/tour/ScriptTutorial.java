/*
 * Drives the IntelliShell guided tour as a lazily created singleton with a step count of 6.
 * Welcome is step 0; the script editor, visual builder button, natural-language button, run
 * toolbar and results steps are 1 to 5; the finish view is keyed on stepCount. Each show method
 * does nothing unless the inherited step equals its index and the tour is open. Every step here
 * defers both its text and its geometry through runAsync, so widget positions are read when the
 * block runs. The resulting rectangle is then handed to applyBounds and placeWindow.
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

public class ScriptTutorial extends TourManager {
	private static ScriptTutorial instance;

	/**
	 * Only the first call constructs the tour; later calls keep the first shell.
	 */
	public static void createInstance(Shell mainShell) {
		if (instance == null) {
			instance = new ScriptTutorial(mainShell);
		}
	}

	/**
	 * Returns null before createInstance has been called.
	 */
	public static ScriptTutorial getInstance() {
		return instance;
	}

	private ScriptTutorial(Shell mainShell) {
		super(mainShell, 6, IconKey.GlobalToolBarIntelliShell, "Start scripting", "Welcome to IntelliShell",
				Resources2.TUTORIAL_INTELLISHELL.get());
	}

	public void showWelcome() {
		if (currentStep() != 0 || closed)
			return;

		WidgetUtils.runAsync(() -> {
			bringToFront();

			tour.setTitleText("Welcome to IntelliShell");
			tour.setDescriptionText(
					"Learn how to master the most powerful custom MongoDB shell in five short steps.");

			Rectangle mainShellLoc = mainShell.getBounds();
			// Centres the tour on the main shell: a shell at x 0 that is 1200 wide, with a
			// 400-wide tour, gives x 600 - 200 = 400.
			Rectangle destLoc = new Rectangle(mainShellLoc.x + mainShellLoc.width / 2 - tour.width / 2,
					mainShellLoc.y + mainShellLoc.height / 2 - tour.height / 2, tour.width, tour.height);

			// A 1 by 1 area at the shell's centre is given to applyBounds, since no widget is
			// singled out.
			applyBounds(new Rectangle(mainShellLoc.x + mainShellLoc.width / 2, mainShellLoc.y + mainShellLoc.height / 2,
					1, 1));

			placeWindow(destLoc, Placement.NONE);
		});
	}

	/**
	 * Show Script Step
	 */
	public void showScriptStep(Composite editorComp) {
		if (currentStep() != 1 || closed)
			return;

		// The text and the bounds are both deferred, so editorComp's position is read when the
		// block runs, not at the call.
		WidgetUtils.runAsync(() -> {
			tour.setTitleText("Write powerful scripts");
			tour.setDescriptionText("Create powerful scripts to browse and edit the data stored in your MongoDB "
					+ "database. Formatting options, powerful autocompletion, and a syntax guide to get you "
					+ "started are available at a glance.");

			Point loc = editorComp.toDisplay(0, 0);
			Rectangle size = editorComp.getBounds();

			// Adds a one-pixel margin on each side: (200, 150) sized 300 by 80 becomes (199, 149,
			// 302, 82).
			Rectangle destLoc = new Rectangle(loc.x - 1, loc.y - 1, size.width + 2, size.height + 2);

			applyBounds(destLoc);

			placeWindow(destLoc, Placement.BOTTOM);
		});
	}

	/**
	 * Show Visual Builder
	 */
	public void showVisualBuilder(ToolBar tb, ToolItem builderBtn) {
		if (currentStep() != 2 || closed)
			return;

		WidgetUtils.runAsync(() -> {
			tour.setTitleText("Create powerful scripts in a visual way");
			tour.setDescriptionText("Visual Query Builder helps you to create complex scripts in minutes.");

			Point loc = tb.toDisplay(0, 0);
			// ToolItem bounds are relative to the toolbar, so the item's x is added to the bar's
			// display origin below.
			Rectangle vbItemLoc = builderBtn.getBounds();

			// With the bar at display x 300 and the item at x 48 and 40 wide, x is 347 and the
			// width is 38, so the area spans x 347 to 384 for an item covering 348 to 387.
			Rectangle destLoc = new Rectangle(loc.x + vbItemLoc.x - 1, loc.y - 1, vbItemLoc.width - 2,
					vbItemLoc.height + 2);

			applyBounds(destLoc);

			placeWindow(destLoc, Placement.BOTTOM_RIGHT);
		});
	}

	/**
	 * Show Natural Language
	 */
	public void showNaturalLanguage(ToolBar tb, ToolItem nlBtn) {
		if (currentStep() != 3 || closed)
			return;

		WidgetUtils.runAsync(() -> {
			tour.setTitleText("Automatically generate scripts using natural language");
			tour.setDescriptionText("Leverage the power of OpenAI’s GPT technology to automatically"
					+ " generate the code you need using natural language.");

			Point loc = tb.toDisplay(0, 0);
			Rectangle nlBtnLoc = nlBtn.getBounds();

			// Anchors at the toolbar's origin and ignores nlBtn's own x offset; only the button's
			// width and height are used, with 2 added to the height.
			Rectangle destLoc = new Rectangle(loc.x - 1, loc.y - 1, nlBtnLoc.width, nlBtnLoc.height + 2);

			applyBounds(destLoc);

			placeWindow(destLoc, Placement.BOTTOM_RIGHT);
		});
	}

	/**
	 * Show Run Step
	 */
	public void showRunStep(ToolBar tb) {
		if (currentStep() != 4 || closed)
			return;

		WidgetUtils.runAsync(() -> {
			tour.setTitleText("Run, save, and manage your scripts");
			tour.setDescriptionText(
					"Run your scripts, save, and load your most used scripts. Query Assist augments your queries and allows for much better management of the results.");

			Point loc = tb.toDisplay(0, 0);
			// Covers the whole toolbar's bounds, not just its items, with the one-pixel margin.
			Rectangle tbLoc = tb.getBounds();

			Rectangle destLoc = new Rectangle(loc.x - 1, loc.y - 1, tbLoc.width + 2, tbLoc.height + 2);

			applyBounds(destLoc);

			placeWindow(destLoc, Placement.BOTTOM);
		});
	}

	/**
	 * Show Results
	 */
	public void showResultsStep(Composite resultsComp) {
		if (currentStep() != 5 || closed)
			return;

		WidgetUtils.runAsync(() -> {
			tour.setTitleText("Explore the results");
			tour.setDescriptionText(
					"Explore the data returned by the MongoDB Shell. By running your queries with Query Assist, get an enhanced view of your data in table, tree, and JSON format.");

			Point loc = resultsComp.toDisplay(0, 0);
			Rectangle size = resultsComp.getBounds();

			// Uses the same one-pixel margin, with TOP so the tour sits above the results.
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
			tour.setDescriptionText(
					"You are ready to start writing scripts. Learn more about how to use this tool in our Knowledge Base.");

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
		return TourType.INTELLISHELL;
	}
}
