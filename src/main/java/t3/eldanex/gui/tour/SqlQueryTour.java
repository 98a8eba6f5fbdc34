/*
 * Runs the SQL Query tour as a single shared instance: create builds it once, and getInstance
 * returns it, or null before create. Callers invoke the show method for the current step. Each
 * method returns early if the step differs or the tour is closed; otherwise it sets the popup
 * text, passes the area to highlight to applyBounds and places the popup through placeWindow. The
 * welcome and final steps centre the popup over the main shell, while the middle steps anchor it
 * to a widget through runWhenReady.
 */
package t3.eldanex.gui.tour;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;

import t3.utils.Resources2;
import t3.utils.swt.WidgetUtils;
import t3.utils.gui.icons.IconKey;

/**
 * Feature tour for the SQL Query tool.
 */
public class SqlQueryTour extends TourManager {

	private static SqlQueryTour instance;

	public static void create(Shell parent) {
		// Later calls are ignored, including ones that pass a different parent shell.
		if (instance == null) {
			instance = new SqlQueryTour(parent);
		}
	}

	public static SqlQueryTour getInstance() {
		return instance;
	}

	private SqlQueryTour(Shell parentShell) {
		// Four steps means steps 0 to 4: welcome, editor, toolbar, results and a final step whose
		// button reads Start querying.
		super(parentShell, 4, IconKey.GlobalToolBarSQL, "Start querying",
				"Welcome to the SQL Query tool", Resources2.messages.getStartHint());
	}

	public void showWelcomeStep() {
		if (currentStep() != 0 || closed)
			return;

		// reset runs inside the deferred task, before the texts are set.
		WidgetUtils.runLater(() -> {
			reset();
			tour.setTitleText("Welcome to the SQL Query tool");
			tour.setDescriptionText(
					"Write queries using familiar SQL syntax to browse and manage your MongoDB database.");

			Rectangle parentBounds = mainShell.getBounds();
			// Centres the popup: with the shell at (0, 0, 1000, 800) and a 354 × 119 popup, the
			// top-left is (323, 341).
			Rectangle popupBounds = new Rectangle(parentBounds.x + parentBounds.width / 2 - tour.width / 2,
				parentBounds.y + parentBounds.height / 2 - tour.height / 2, tour.width, tour.height);
			// A 1 × 1 rectangle at the shell's centre goes to applyBounds in place of a widget
			// area.
			applyBounds(new Rectangle(parentBounds.x + parentBounds.width / 2, parentBounds.y + parentBounds.height / 2, 1, 1));
			placeWindow(popupBounds, Placement.NONE);
		});
	}

	public void showEditorStep(Composite editorComp) {
		if (currentStep() != 1 || closed)
			return;

		tour.setTitleText("Write your SQL statements");
		tour.setDescriptionText( "If you're new to MongoDB but are familiar with SQL, the SQL editor translates SQL into MongoDB queries. Get autocompletion, formatting options, and a syntax guide at a glance.");

		// The text is set at once, but positioning waits for runWhenReady on the editor before its
		// screen location and bounds are read.
		WidgetUtils.runWhenReady(editorComp, () -> {
			Point displayLoc = editorComp.toDisplay(0, 0);
			Rectangle bounds = editorComp.getBounds();
			// The highlight grows the widget's screen rectangle by one pixel on each side.
			Rectangle hlArea = new Rectangle(displayLoc.x - 1, displayLoc.y - 1, bounds.width + 2, bounds.height + 2);
			applyBounds(hlArea);
			placeWindow(hlArea, Placement.BOTTOM);
		});
	}

	public void showToolbarStep(ToolBar toolbar) {
		if (currentStep() != 2 || closed)
			return;

		tour.setTitleText("Run, save, and manage your statements");
		tour.setDescriptionText("Run your SQL queries, save, and load your most used queries. Please note, you can only run one SQL query at a time.");

		WidgetUtils.runWhenReady(toolbar, () -> {
			Point displayLoc = toolbar.toDisplay(0, 0);
			Rectangle bounds = toolbar.getBounds();
			Rectangle hlArea = new Rectangle(displayLoc.x - 1, displayLoc.y - 1, bounds.width + 2, bounds.height + 2);
			applyBounds(hlArea);
			placeWindow(hlArea, Placement.BOTTOM);
		});
	}

	public void showResultsStep(Composite resultsComp) {
		if (currentStep() != 3 || closed)
			return;

		tour.setTitleText("Explore the results");
		tour.setDescriptionText("Explore your data, see how it’s parsed into MongoDB query format, and export ready to use code in multiple scripting languages.");

		WidgetUtils.runWhenReady(resultsComp, () -> {
			Point displayLoc = resultsComp.toDisplay(0, 0);
			Rectangle bounds = resultsComp.getBounds();
			Rectangle hlArea = new Rectangle(displayLoc.x - 1, displayLoc.y - 1, bounds.width + 2, bounds.height + 2);
			applyBounds(hlArea);
			// The results step prefers TOP; the editor and toolbar steps prefer BOTTOM.
			placeWindow(hlArea, Placement.TOP);
		});
	}

	public void showFinalStep() {
		// The final step is stepCount, which is 4 here.
		if (currentStep() != stepCount || closed)
			return;

		WidgetUtils.runLater(() -> {
			tour.setTitleText("All set!");
			tour.setDescriptionText("You are ready to query your MongoDB database using SQL syntax. Learn more about how to use this tool in our Knowledge Base.");

			Rectangle parentBounds = mainShell.getBounds();
			Rectangle popupBounds = new Rectangle(parentBounds.x + parentBounds.width / 2 - tour.width / 2,
				parentBounds.y + parentBounds.height / 2 - tour.height / 2, tour.width, tour.height);
			applyBounds(new Rectangle(parentBounds.x + parentBounds.width / 2, parentBounds.y + parentBounds.height / 2, 1, 1));
			placeWindow(popupBounds, Placement.NONE);
			// Resizing to the text happens after placement, so centring used the popup height from
			// before the resize.
			tour.resizeToContent();
		});
	}

	/**
	 * FeatureTour.close logs usage under this type.
	 */
	@Override
	public TourType getType() {
		return TourType.SQL;
	}
}
