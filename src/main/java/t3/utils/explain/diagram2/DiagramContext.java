package t3.utils.explain.diagram2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

import t3.utils.explain.CopyFormat;

/**
 * An element of a plan diagram: a rectangle placed in its parent's coordinates (text cells or
 * pixels, as the diagram draws), its child elements in drawing order, and the explanation shown
 * when it is hovered.
 */
public abstract class DiagramContext extends ScopedPropertyStore {

	private final DiagramContext parent;
	private final List<DiagramContext> children = new ArrayList<>();
	private int x;
	private int y;
	private int width;
	private int height;
	private ExplainItem item;
	private int padding = 0;

	protected DiagramContext(DiagramContext parent) {
		this.parent = parent;
	}

	public DiagramContext getParent() {
		return parent;
	}

	public DiagramContext getParentNode() {
		return parent;
	}

	/** The element itself, for code written against the diagram's interfaces. */
	public DiagramContext getContext() {
		return this;
	}

	/** The explain the diagram shows: asked up the parent chain, then of the diagram. */
	public CopyFormat getRoot() {
		return parent != null ? parent.getRoot() : getStep().getCurrentPlan();
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	/** The width set, or more when the children reach further right. */
	public int getWidth() {
		int extent = width;
		for (DiagramContext child : children) {
			extent = Math.max(extent, child.getRight());
		}
		return extent;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	/** The height set, or more when the children reach further down. */
	public int getHeight() {
		int extent = height;
		for (DiagramContext child : children) {
			extent = Math.max(extent, child.getBottom());
		}
		return extent;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setSize(Point size) {
		setWidth(size.x);
		setHeight(size.y);
	}

	public int getLeft() {
		return x;
	}

	public int getTop() {
		return y;
	}

	public int getRight() {
		return x + getWidth();
	}

	public int getBottom() {
		return y + getHeight();
	}

	/** The element's rectangle in the coordinates of the whole diagram. */
	public Rectangle getBounds() {
		Rectangle outer = parent == null ? new Rectangle(0, 0, 0, 0) : parent.getBounds();
		return new Rectangle(outer.x + x, outer.y + y, getWidth(), getHeight());
	}

	/**
	 * Forgets the size set, so the element is as large as its children reach, before a layout
	 * adds borders or margins to it.
	 */
	public void clearLayout() {
		width = 0;
		height = 0;
	}

	/** Same as {@link #clearLayout()}. */
	public void clearChildren() {
		clearLayout();
	}

	public List getChildren() {
		return Collections.unmodifiableList(children);
	}

	/** Adds the child, or moves it to the end when it is one already: it is drawn last. */
	public void addChild(DiagramContext child) {
		children.remove(child);
		children.add(child);
	}

	/** Same as {@link #addChild(DiagramContext)}. */
	public void attach(DiagramContext child) {
		addChild(child);
	}

	public void addChildren(List<? extends DiagramContext> list) {
		new ArrayList<DiagramContext>(list).forEach(this::addChild);
	}

	/** The room kept between the element's edges and its content. */
	public int getPadding() {
		return padding;
	}

	public void setPadding(int padding) {
		this.padding = padding;
	}

	/** The explanation shown for the element ("What's this?", tooltips); null for none. */
	public ExplainItem getItem() {
		return item;
	}

	/** Same as {@link #getItem()}. */
	public ExplainItem getElement() {
		return item;
	}

	public void setInfo(ExplainItem item) {
		this.item = item;
	}

	/**
	 * The topmost element under the diagram point x, y drawn by the given pass: children are
	 * tried last-drawn first, then the element itself.
	 */
	public DiagramContext hitTest(ResourceType pass, int x, int y) {
		return hitAt(pass.place(this), x, y);
	}

	private DiagramContext hitAt(DrawContext context, int x, int y) {
		for (int i = children.size() - 1; i >= 0; i--) {
			DiagramContext child = children.get(i);
			DiagramContext hit = child.hitAt(context.place(child), x, y);
			if (hit != null) {
				return hit;
			}
		}
		int localX = x - context.getLeft();
		int localY = y - context.getTop();
		return hitTest(context, localX, localY) ? this : null;
	}

	/** Whether the point, in the element's own coordinates, hits it: by default its rectangle. */
	protected boolean hitTest(DrawContext context, int x, int y) {
		return x >= 0 && y >= 0 && x < getWidth() && y < getHeight();
	}

	/** Draws the element itself (not its children) in the given context. */
	protected abstract void render(DrawContext context);

	/** Draws the element, then its children, each in its own context. */
	void renderTree(DrawContext context) {
		render(context);
		for (DiagramContext child : new ArrayList<>(children)) {
			child.renderTree(context.place(child));
		}
	}
}
