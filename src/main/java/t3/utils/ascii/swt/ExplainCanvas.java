/*
 * A scrollable SWT view that shows the rendered explain diagram as a single image and tracks which
 * diagram node the pointer is over. Callers set the image size, then renderImage draws the image
 * through an AsciiBackdrop and fits the canvas to it; calling setImageSize again collapses the
 * canvas and frees the old image and its tiles. Mouse movement finds the nearest hoverable node
 * among the step's rendered nodes and highlights its bounds behind the image, and the mouse, menu
 * and tooltip handlers act on that hovered node.
 */
package t3.utils.ascii.swt;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;

import t3.utils.LicenseChecker;
import t3.utils.LicenseFeature;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.WidgetUtils;
import t3.utils.swt.GridDataBuilder;
import t3.utils.gui.ColorRegistry;
import t3.utils.gui.ContextMenuItem;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.gui.dialogs.InfoDialog;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeManager;
import t3.utils.explain.diagram2.AbstractView;
import t3.utils.explain.diagram2.DiagramContext;
import t3.utils.explain.diagram2.ExplainItem;
import t3.utils.explain.diagram2.InfoBlock;
import t3.utils.ascii.base.AbstractSink;

public class ExplainCanvas extends AbstractView {
    private int imageWidth;
	private int imageHeight;
	final Color backgroundColor;
	private final Color highlightColor;
    final Color textColor;
	private Composite canvas;
	private Image image = null;
	private GC drawGc = null;
	private DiagramContext hoveredNode = null;
	/**
	 * Holds only ConnectionPanel entries, added by addTile; clearImage casts each one back to
	 * dispose its image.
	 */
	List tiles = new ArrayList();

	public ExplainCanvas(Composite parent) {
		super(parent);
		textColor = Theme.getColorOrDefault("text", Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));

		// In dark mode both colors come from the theme; otherwise the background is white and the
		// highlight is a fixed RGB color.
		boolean dark = ThemeManager.DarkModeCheck.isEnabled();
		if (dark) {
			backgroundColor = Theme.getColor("secondary-background");
			highlightColor = Theme.getColor("tertiary-background");
		} else {
			backgroundColor = parent.getDisplay().getSystemColor(SWT.COLOR_WHITE);
			highlightColor = ColorRegistry.getColor(223, 241, 255);
		}

		// Create the scrolled composite.
		ScrolledComposite scroller = createScrollArea(parent);

		// the canvas can be scrolled.
		canvas = createCanvas(scroller);

		// And give the canvas back to the scroller
		scroller.setContent(canvas);
	}

	private ScrolledComposite createScrollArea(Composite parent) {
		ScrolledComposite scroller = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
		scroller.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL).setSpan(1, 1)
				.setGrabExcessSpace(true, true).setIndent(0, 0).build());
		LayoutBuilder grid = LayoutBuilder.create().numColumns(1).equalWidth(false).margins(0, 0).spacing(0, 0)
				.extendedMargins(0, 0, 0, 0);
		scroller.setLayout(grid.build());
		scroller.setMinSize(parent.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		scroller.setBackground(backgroundColor);
		scroller.setForeground(textColor);
		return scroller;
	}

	private Composite createCanvas(Composite parent) {
		Composite c = new Composite(parent, SWT.NONE);
		// Paints only the damaged rectangle: background first, then the hovered node's highlight,
		// then the matching part of the image, so the highlight sits under the diagram; nothing is
		// drawn while no image exists.
		c.addPaintListener(event -> {
			if (image != null) {
				GC gc = event.gc;

				gc.setBackground(backgroundColor);
				gc.setForeground(textColor);

				gc.fillRectangle(event.x, event.y, event.width, event.height);

				// The hovered node is highlighted behind the rendered image.
				if (hoveredNode != null) {
					gc.setBackground(highlightColor);
					gc.fillRectangle(hoveredNode.getBounds());
				}

				gc.drawImage(image, event.x, event.y, event.width, event.height,
						event.x, event.y, event.width, event.height);
			}
		});

		c.addMouseMoveListener(event -> {
			// Translate the event position into canvas coordinates.
			Point p = c.toControl(c.toDisplay(event.x, event.y));
			updateHover(p.x, p.y);
		});

		c.addMouseListener(new AsciiMouseHandler(this, c));
		c.addMouseTrackListener(new TooltipTracker(this, c));
		
		return c;
	}

	/**
	 * Only records the size; renderImage must be called afterwards to build an image of that size
	 * and show it again.
	 */
	public void setImageSize(int width, int height) {
		imageWidth = width;
		imageHeight = height;
		// Collapse the canvas until a new image is rendered.
		resetBounds();
		if (image != null) {
			clearImage();
		}
	}

	/**
	 * Tile images are disposed and the list emptied only when an image is present.
	 */
	void clearImage() {
		if (image != null) {
			image.dispose();
			image = null;

			tiles.forEach((cp) -> ((ConnectionPanel)cp).getImage().dispose());
			tiles.clear();
		}
	}

	public void addTile(Image tile, int x, int y) {
		tiles.add(new ConnectionPanel(tile, x, y));
	}

	public void renderImage() {
		// The size stored by setImageSize is used as is, so it must be set first; fitToImage then
		// sizes the canvas to the image and repaints at once through redraw and update.
		image = new Image(getDisplay(), new AsciiBackdrop(this, backgroundColor), imageWidth, imageHeight);
		fitToImage();
	}

	private void resetBounds() {
		canvas.setBounds(0, 0, 0, 0);
	}

	private void fitToImage() {
		canvas.setBounds(image.getBounds());

		canvas.redraw();
		canvas.update();
	}

	public Composite getCanvas() {
		return canvas;
	}

	public Display getDisplay() {
		return canvas.getDisplay();

	}

	/**
	 * If the pointer moves from hoverable node A to B, found is B, so A is cleared and B is set;
	 * staying on A changes nothing; moving off every hoverable node only clears A.
	 */
	private void updateHover(int x, int y) {
		DiagramContext found = findNodeWithAncestors(x, y);

		// Only hoverable elements can be highlighted.
		if (!(found instanceof HoverableElement)) {
			found = null;
		}
		if (found != hoveredNode) {
			clearHover();
		}
		if (found == null) {
			return;
		}
		if (this.hoveredNode == null) {
			setHovered(found);
		}
	}

	/**
	 * Starts at the innermost node under the point and climbs through parents until one is a
	 * HoverableElement, returning null if none is.
	 */
	private DiagramContext findNodeWithAncestors(int x, int y) {
		DiagramContext found;
		for (found = nodeAt(x, y); found != null && !(found instanceof HoverableElement); found = found.getParentNode()) {
			;
		}
		return found;
	}

	private void redrawHovered() {
		Rectangle bnds = hoveredNode.getBounds();
		canvas.redraw(bnds.x, bnds.y, bnds.width, bnds.height, false);
	}

	final void clearHover() {
		// The area is queued for repaint before the field is cleared, so the paint that follows
		// finds no hovered node and draws that area without the highlight.
		if (hoveredNode != null) {
			redrawHovered();
			hoveredNode = null;
		}
	}

	private void setHovered(DiagramContext node) {
		this.hoveredNode = node;
		redrawHovered();
	}

	final void showContextMenu(int x, int y) {
		if (this.hoveredNode == null) {
			return;
		}

		// The node is copied so the menu actions still act on it even if hovering changes or
		// clears before an item is chosen.
		DiagramContext hoveredNodeLocal = this.hoveredNode;

		Menu subMenu = new Menu(canvas);

		if (hoveredNodeLocal.getItem() instanceof InfoBlock) {
			ContextMenuItem.create("What's this?", subMenu,
					(Listener) e -> showInfo(hoveredNodeLocal)).setImage(IconRegistry2.getIcon(IconKey.Info));
		}

		if (hoveredNodeLocal instanceof AbstractSink) {
			ContextMenuItem.create("View original JSON fragment", subMenu,
					(Listener) e -> showDocument((AbstractSink) hoveredNodeLocal))
					.setImage(IconRegistry2.getIcon(IconKey.DocumentView));
		}

		WidgetUtils.showMenu(subMenu);
	}

	final void openHoveredDocument(int x, int y) {
		if (hoveredNode instanceof AbstractSink) {
			showDocument((AbstractSink) hoveredNode);
		}
	}

	private void showDocument(AbstractSink sink) {
		// Only available with the visual explain feature.
		if (!LicenseChecker.isAllowed(getParent().getShell(), LicenseFeature.VISUAL_EXPLAIN)) {
			return;
		}

		// The JSON shown is the sink's source converted into a BSON Document.
		Document doc = sink.getSink().getSource().toDocument();
		WidgetUtils.showDocument(getParent().getShell(), doc);
	}

	private void showInfo(DiagramContext node) {
		// Only available with the visual explain feature.
		if (!LicenseChecker.isAllowed(getParent().getShell(), LicenseFeature.VISUAL_EXPLAIN)) {
			return;
		}

		ExplainItem explain = node.getItem();
		if (explain instanceof InfoBlock) {
			new InfoDialog(getParent().getShell(),
					((InfoBlock) explain).getTitle(), 
					((InfoBlock) explain).getText()).open();
		}
	}

	/**
	 * Looks up the node under x, y in the step's rendered nodes, within the step's layout
	 * viewport; TooltipTracker uses it directly, and updateHover uses it through
	 * findNodeWithAncestors.
	 */
	final DiagramContext nodeAt(int x, int y) {
		return getStep().getRenderedNodes().findNodeAt(getStep().getLayoutViewport(), x, y);
	}

	@Override
	public void dispose() {
		if (drawGc != null) {
			drawGc.dispose();
		}
		clearImage();
	}

}
