/*
 * An element of the explain diagram that knows its position, size and padding and paints itself on
 * an SWT GC. Its create methods ask the ExplainFactory held as the step's view model for a new
 * element bound to this node's context, configure it, pass it to addChild and return it. Drawing
 * helpers reach the display, font and colors through the ExplainCanvas that is the step's
 * renderer, and text sizes come from a short-lived GC set up the same way as for painting.
 */
package t3.utils.ascii.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Transform;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

import t3.utils.Platform;
import t3.utils.gui.FontCache;
import t3.utils.gui.FontKey;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeManager;
import t3.utils.explain.ExplainNode;
import t3.utils.explain.PlanItem;
import t3.utils.explain.QueryPlan;
import t3.utils.explain.diagram2.ArrowPoint;
import t3.utils.explain.diagram2.DiagramContext;
import t3.utils.explain.diagram2.Step;
import t3.utils.ascii.base.AbstractCount;
import t3.utils.explain.diagram.ArrowNode;
import t3.utils.explain.diagram.IconRowLayout;
import t3.utils.explain.diagram.ImageIconNode;
import t3.utils.explain.diagram.LabelNode;
import t3.utils.explain.diagram.InfoNode;
import t3.utils.explain.diagram.PlanLayout;
import t3.utils.explain.diagram.StageNodeLayout;
import t3.utils.explain.diagram.TextLabel;
import t3.utils.explain.diagram.TextNode;

public interface DiagramNode {
	
	/**
	 * The step ties this node to its factory (the view model) and its canvas (the renderer);
	 * factory() and ownerCanvas() cast these, so they must be an ExplainFactory and an
	 * ExplainCanvas.
	 */
	Step getStep();
	
	void addChild(DiagramContext node);

	DiagramContext getContext();
	DiagramContext getParentNode();
	int getX();
	int getY();
	int getWidth();
	int getHeight();
	int getPadding();

	// Paint the node.
	void paint(GC gc);

	/**
	 * After paintInto has drawn the node, the node's own size is stored on this node's context.
	 */
	default void place(AsciiPlacement node) {
		node.paintInto(this);
		getContext().setSize(new Point(getWidth(), getHeight()));
	}
	
	/**
	 * The count-based overload below ends here; style and points are set before addChild, so the
	 * arrow joins the children already configured.
	 */
	default ArrowNode createArrow(int level, Color color, int width, ArrowPoint... points) {
		ArrowNode arrow = factory().newArrowNode(getContext());
		arrow.setStyle(level, color, width);
		arrow.setPoints(points);
		addChild(arrow);
		return arrow;
	}

	default TextLabel createCountLabel(long count) {
		TextLabel sink = factory().newTextLabel(getContext());
		sink.setCount(count);
		addChild(sink);
		return sink;
	}

	default TextNode createDurationLabel(long millis) {
		TextNode sink = factory().newTextNode(getContext());
		sink.setMillis(millis);
		addChild(sink);
		return sink;
	}

	/**
	 * Level comes from levelFor, color from the theme's text color or black, and width is 2 for a
	 * count of zero and 1 otherwise: count 0 gives level magnitudeOf(0) + 1 with width 2, while
	 * count 5 gives width 1.
	 */
	default ArrowNode createArrow(long count, ArrowPoint... points) {
		return createArrow(levelFor(count), Theme.getColorOrDefault("text", Display.getCurrent().getSystemColor(SWT.COLOR_BLACK)), count == 0 ? 2 : 1, points);
	}

	default ImageIconNode createIcon(String icon) {
		ImageIconNode sink = factory().newImageIconNode(getContext());
		sink.loadIcon(icon);
		addChild(sink);
		return sink;
	}

	default IconRowLayout createIconRow(ExplainNode explain, int iconSize, int maxChars) {
		IconRowLayout panel= factory().newIconRowLayout(getContext());
		
		 panel.setHost(explain);
		 panel.addTruncatedLabel(iconSize, maxChars);
		 

		addChild(panel);
		return panel;
	}

	default LabelNode createLabel(String text) {
		LabelNode sink = factory().newLabelNode(getContext());
		sink.setText(text);
		addChild(sink);
		return sink;
	}

	default PlanLayout createSubPlan(QueryPlan plan) {
		PlanLayout layout = factory().newPlanLayout(getContext());
		layout.layoutStages(plan);
		addChild(layout);
		return layout;
	}

	default InfoNode createInfo(String text) {
		InfoNode sink = factory().newInfoNode(getContext());
		sink.setText(text);
		addChild(sink);
		return sink;
	}

	default StageNodeLayout createStageNode(PlanItem item) {
		StageNodeLayout sink = factory().newStageNodeLayout(getContext());
		sink.setSink(item);
		addChild(sink);
		return sink;
	}

	/**
	 * Every create method goes through this cast, so a step whose view model is not an
	 * ExplainFactory makes them throw ClassCastException.
	 */
	default ExplainFactory factory() {
		return (ExplainFactory) getStep().getViewModel();
	}
	
	default Composite getCanvasParent() {
		return ownerCanvas().getParent();
	}
	
	default Display getDisplay() {
		return ownerCanvas().getDisplay();
	}
	
	default Font getFont() {
		return FontCache.getFont(FontKey.EXPLAIN_RENDERING_FONT, getDisplay());
	}
	
	/**
	 * measureText applies this too, so sizes are measured with the same font and color setup.
	 */
	default void setupGc(GC gc) {
		gc.setFont(getFont());
		gc.setForeground(Theme.getColorOrDefault("text", getSystemColor(SWT.COLOR_BLACK)));
		if (Platform.isMac()) {
			gc.setAntialias(SWT.OFF);
		}
	}
	
	default ExplainCanvas ownerCanvas() {
		return (ExplainCanvas) getStep().getRenderer();
	}
	
	default Color getSystemColor(int id) {
		return getDisplay().getSystemColor(id);
	}
	
	default Color secondaryBackground() {
		return ThemeManager.DarkModeCheck.isEnabled() ? Theme.getColor("secondary-background")
				: getSystemColor(SWT.COLOR_WHITE);
	}
	
	/**
	 * Opens a GC on the canvas's parent only to measure, with setupGc applied so the diagram font
	 * is used; the finally block disposes the GC even if measuring throws.
	 */
	default Point measureText(String placeholder) {
		GC draw = new GC(getCanvasParent());
		try {
			setupGc(draw);
			return draw.textExtent(placeholder);
		} finally {
			draw.dispose();
		}
	}
	
	/**
	 * As a field of an interface this array is implicitly static and final, so one cached size is
	 * shared by every DiagramNode; the one-slot array lets the default method below fill it in.
	 */
	Point[] cachedSampleSize = new Point[] { null };

	/**
	 * Measures X on the first call and returns the stored Point from then on, for every node.
	 */
	default Point sampleTextSize() {
		if (cachedSampleSize[0] == null) {
			cachedSampleSize[0] = measureText("X");
		}
		return cachedSampleSize[0];
	}
	
	default int sampleTextWidth() {
		return sampleTextSize().x;
	}
	
	default int sampleTextHeight() {
		return sampleTextSize().y;
	}
	
	/**
	 * The level is one more than AbstractCount.magnitudeOf(count); lineWidthFor returns this same
	 * value.
	 */
	default int levelFor(long count) {
		return AbstractCount.magnitudeOf(count) + 1;
	}
	


	/** Same as {@link #createIcon(String)}. */
	default ImageIconNode createIconNode(String icon) {
		return createIcon(icon);
	}

	/** Same as {@link #createLabel(String)}. */
	default LabelNode createLabelNode(String text) {
		return createLabel(text);
	}

	/** Same as {@link #createDurationLabel(long)}. */
	default TextNode createDurationNode(long millis) {
		return createDurationLabel(millis);
	}

	/** Draws this element through the placement, as an image at the placement's position. */
	default void paintInto(AsciiPlacement placement) {
		placement.paintInto(this);
	}

	/**
	 * Paints the children into this element's picture, each moved to its position.
	 */
	default void paintChildren(GC gc) {
		// The transform in force on entry is saved once and set back after each child, so each
		// child's offset is applied to the parent's transform rather than added to the previous
		// child's.
		Transform saved = new Transform(gc.getDevice());
		gc.getTransform(saved);
		try {
			for (Object each : getContext().getChildren()) {
				// Children that are not DiagramNode instances are skipped.
				if (each instanceof DiagramNode) {
					DiagramNode child = (DiagramNode) each;
					Transform moved = new Transform(gc.getDevice());
					gc.getTransform(moved);
					moved.translate(child.getX(), child.getY());
					gc.setTransform(moved);
					moved.dispose();
					child.paint(gc);
					gc.setTransform(saved);
				}
			}
		} finally {
			// The saved Transform is freed in finally even when a child's paint throws.
			saved.dispose();
		}
	}

	/** Fills the element's rectangle with the current background, under what is drawn next. */
	default void paintCount(GC gc) {
		gc.fillRectangle(0, 0, getWidth(), getHeight());
	}

	/** The size of the given text in the diagram's font. */
	default Point measure(String text) {
		return measureText(text);
	}

	/** The background of the diagram's canvas. */
	default Color getBackground() {
		return ownerCanvas().backgroundColor;
	}

	/** Same as {@link #getBackground()}. */
	default Color getBackgroundColor() {
		return getBackground();
	}

	/** The width of one character of the diagram's font. */
	default int getCharWidth() {
		return sampleTextWidth();
	}

	/** The height of one line of the diagram's font. */
	default int getRowHeight() {
		return sampleTextHeight();
	}

	/** The unit of the gaps between elements: half a character, at least two pixels. */
	default int getSpacing() {
		// For example, a character 9 pixels wide gives 4, and one 3 pixels wide gives 1, which is
		// raised to 2.
		return Math.max(2, sampleTextWidth() / 2);
	}

	/** The line width of an arrow carrying the given number of documents. */
	default int lineWidthFor(long count) {
		return levelFor(count);
	}
}
