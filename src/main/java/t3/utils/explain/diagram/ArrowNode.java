package t3.utils.explain.diagram;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Transform;
import org.pmw.tinylog.Logger;

import t3.utils.explain.diagram2.ArrowPoint;
import t3.utils.explain.diagram2.DiagramContext;
import t3.utils.explain.diagram2.DrawContext;
import t3.utils.ascii.base.AbstractArrow;
import t3.utils.ascii.swt.AsciiPlacement;
import t3.utils.ascii.swt.DiagramNode;

/** Arrow made of horizontal and vertical segments with a head at the last point.
 */
public class ArrowNode extends AbstractArrow implements DiagramNode {

	public static final boolean DEBUG = false;

	private List<ArrowSegment> segments = new ArrayList<>();
	private int lineWidth, headSize;
	private Color color;
	private int lineStyle;

	public ArrowNode(DiagramContext ctx) {
		super(ctx);
	}

	public void setStyle(int width, Color color, int style) {
		lineWidth = width;
		this.color = color;
		lineStyle = style;
		// The head size is derived here, so setStyle must run before setPoints, which uses it for
		// margins.
		headSize = computeHeadSize(lineWidth);
	}

	public void setPoints(ArrowPoint... points) {
		// Segments are built in raw coordinates first; shiftForMargins then moves them in place,
		// so calling this twice appends to the already shifted list.
		addSegments(points);
		shiftForMargins();
	}

	public int getLineWidth() {
		return lineWidth;
	}

	public int getHeadSize() {
		return headSize;
	}

	public static int computeHeadSize(int lineWidth) {
		// Width 1 gives 1 + max(3, 7) = 8; width 4 gives 4 + max(12, 10) = 16.
		return lineWidth + Math.max(3 * lineWidth, lineWidth + 6);
	}

	public static int computeSpan(int lineWidth) {
		// Room for the head plus one line width on each side, e.g. width 1 gives 2 + 8 = 10.
		return lineWidth * 2 + computeHeadSize(lineWidth);
	}

	private void addSegments(ArrowPoint... points) {
		// A path of n points yields n - 1 segments, so two points make a single segment.
		if (points.length < 2) {
			throw new IllegalArgumentException("expected at least two arrow path points");
		}

		/* Create each individual segment, ie. line or arrow head. */
		for (int i = 1; i < points.length; ++i) {
			/* As 1) we count within Euclidean quadrant, 2) we have start/end
			 * relationship normally defined according to direction and
			 * 3) this is margin-less canvas, all coordinates shall be positive,
			 * period. */
			segments.add(new ArrowSegment(this, points[i - 1].x, points[i - 1].y, points[i].x, points[i].y));
		}

		/* Check if the segments do not span north-west, south-west,
		 * south-east and north-east which would create something which is
		 * beyond our set of simple arrows. */
		boolean ok = segments.stream().allMatch(segment -> {
			return segment.isHorizontal() || segment.isVertical();
		});
		if (!ok) {
			throw new IllegalArgumentException("arrows support only horizontal and vertical segments");
		}

		/* Check if there is at least one point with x == 0 which provides us
		 * with a starting point of first segment. */
		ok = segments.stream().anyMatch(segment -> segment.touchesLeft());
		if (!ok) {
			throw new IllegalArgumentException("at least one point must have zero x coordinate");
		}

		/* Check if there is at least one point with y == 0. */
		ok = segments.stream().anyMatch(segment -> segment.touchesTop());
		if (!ok) {
			throw new IllegalArgumentException("at least one point must have zero y coordinate");
		}

		/* Calculate minimum dimension of control. */
		setWidth(segments.stream().map(segment -> {
			return Math.max(segment.startX, segment.endX);
		}).reduce(Integer.MIN_VALUE, Integer::max) + 1);

		setHeight(segments.stream().map(segment -> {
			return Math.max(segment.startY, segment.endY);
		}).reduce(Integer.MIN_VALUE, Integer::max) + 1);

		/* This should not happen. */
		ok = segments.stream().anyMatch(s -> s.touchesBottom()) && segments.stream().anyMatch(s -> s.touchesRight());
		if (!ok) {
			throw new IllegalArgumentException("this should not happen, but we check anyway");
		}
	}

	private void shiftForMargins() {
		/* Shift segments as there are some segments which touching the edges of control which would result
		 * in a) cut off arrowhead if at bottom edge, or b) thicker line if at left/top edge.
		 * Notice the "decrement" -- lines are actually 0-based segments, drawn within the first
		 * row of the pixels, not one ahead.
		 */
		int mt = 0, ml = 0, mr = 0, mb = 0;
		// The last segment carries the head, so its edges get a margin based on head size.
		ArrowSegment arrowHead = segments.get(segments.size() - 1);

		/* Test each segment. */
		for (ArrowSegment segment : segments) {
			/* The last segment gets head size, others line size. All margins need size for
			 * proper alignment, ie. the width/2 may be either left or right. I need to
			 * compensate the missing pixel with negative value otherwise I get one pixel
			 * too many! */
			int size = segment == arrowHead ? headSize : lineWidth;

			if (segment.isHorizontal()) {
				/* Checking top edge. */
				if (segment.touchesTop()) {
					// A later matching segment overwrites the margin instead of taking the
					// maximum.
					mt = size / 2;
				}

				/* Checking bottom edge. */
				if (segment.touchesBottom()) {
					// The lower half of the stroke, one pixel less because the line itself sits on
					// row height - 1. For size 8: 8 - 4 - 1 = 3.
					mb = size - size / 2 - 1;
				}
			}

			if (segment.isVertical()) {
				/* Checking left edge. */
				if (segment.touchesLeft()) {
					ml = size / 2;
				}

				/* Checking right edge. */
				if (segment.touchesRight()) {
					mr = size - size / 2 - 1;
				}
			}
		}

		/* Increase by the left/right margins, if we have at least one. */
		if (ml + mr > 0) {
			setWidth(getWidth() + ml + mr);
		}

		/* Increase by the top/bottom margins, if we have at least one. */
		if (mt + mb > 0) {
			setHeight(getHeight() + mt + mb);
		}

		// Only left and top margins move the points; right and bottom margins only enlarge the
		// node.
		for (ArrowSegment segment : segments) {
			segment.startX += ml;
			segment.startY += mt;
			segment.endX += ml;
			segment.endY += mt;
		}
	}

	@Override
	public void paint(GC gc) {
		ArrowSegment startSegment = segments.get(0);
		ArrowSegment arrowHead = segments.get(segments.size() - 1);

		/* Paint the line as a single path. */
		Path curve = new Path(getDisplay());
		try {
			curve.moveTo(startSegment.startX, startSegment.startY);
			for (ArrowSegment segment : segments) {
				curve.lineTo(segment.endX, segment.endY);
			}
			gc.setForeground(color);
			gc.setLineStyle(lineStyle);
			gc.setLineWidth(lineWidth);
			gc.drawPath(curve);
		} finally {
			curve.dispose();
		}

		// Wide lines get their start and end capped square, drawn as one-pixel cross strokes of
		// lineWidth pixels.
		if (lineWidth > 1) {
			gc.setLineWidth(1);
			for (ArrowSegment segment : segments) {
				/* Starting line square approach. */
				if (segment == startSegment) {
					if (segment.isVertical()) {
						// Spans from -w/2 to w - w/2 - 1, e.g. width 4 covers offsets -2..1, four
						// pixels.
						gc.drawLine(segment.startX - lineWidth / 2, segment.startY, segment.startX + lineWidth - lineWidth / 2 - 1, segment.startY);
					} else if (segment.isHorizontal()) {
						gc.drawLine(segment.startX, segment.startY - lineWidth / 2, segment.startX, segment.startY + lineWidth - lineWidth / 2 - 1);
					}
				}

				/* Ending line square approach. */
				if (segment == arrowHead) {
					if (segment.isVertical()) {
						gc.drawLine(segment.endX - lineWidth / 2, segment.endY, segment.endX + lineWidth - lineWidth / 2 - 1, segment.endY);
					} else if (segment.isHorizontal()) {
						gc.drawLine(segment.endX, segment.endY - lineWidth / 2, segment.endX, segment.endY + lineWidth - lineWidth / 2 - 1);
					}
				}
			}
		}

		/* Arrow head square. */
		Transform tm = new Transform(getDisplay());
		try {
			int endX = arrowHead.endX;
			int endY = arrowHead.endY;
			/* Translate to relevant head square upper-left corner. */
			if (arrowHead.isVerticalDown()) {
				// Each direction puts the square's far side at the end point, e.g. going down the
				// square ends on the end row.
				tm.translate(endX - headSize / 2, endY - headSize + 1);
			} else if (arrowHead.isHorizontalRight()) {
				tm.translate(endX - headSize + 1, endY - headSize / 2);
			} else if (arrowHead.isVerticalUp()) {
				tm.translate(endX - headSize / 2, endY);
			} else if (arrowHead.isHorizontalLeft()) {
				tm.translate(endX, endY - headSize / 2);
			}
			gc.setTransform(tm);

			/* Fill the head square with surface background color. */
			Path square = new Path(getDisplay());
			try {
				square.moveTo(0, 0);
				square.lineTo(headSize, 0);
				square.lineTo(headSize, headSize);
				square.lineTo(0, headSize);
				gc.setBackground(getBackgroundColor());
				gc.fillPath(square);
			} finally {
				square.dispose();
			}

			/* Draw the head triangle. */
			Path head = new Path(getDisplay());
			try {
				int tx1 = 0, ty1 = 0, tx2 = 0, ty2 = 0, tx3 = 0, ty3 = 0, tx4 = 0, ty4 = 0;
				// For odd sizes the tip is widened by one pixel so it stays centred; size 9 gives
				// x 4..5, size 8 gives 3..5.
				int extra = headSize % 2; /* Correction for odd head sizes. */
				if (arrowHead.isVerticalDown()) {
					tx1 = 0;
					ty1 = 0;

					tx2 = headSize;
					ty2 = 0;

					tx3 = headSize / 2 + 1;
					ty3 = headSize;

					tx4 = headSize / 2 - 1 + extra;
					ty4 = headSize;
				} else if (arrowHead.isHorizontalRight()) {
					tx1 = 0;
					ty1 = headSize;

					tx2 = 0;
					ty2 = 0;

					tx3 = headSize;
					ty3 = headSize / 2 - 1 + extra;

					tx4 = headSize;
					ty4 = headSize / 2 + 1;
				} else if (arrowHead.isVerticalUp()) {
					tx1 = headSize;
					ty1 = headSize;

					tx2 = 0;
					ty2 = headSize;

					tx3 = headSize / 2 - 1 + extra;
					ty3 = 0;

					tx4 = headSize / 2 + 1;
					ty4 = 0;
				} else if (arrowHead.isHorizontalLeft()) {
					tx1 = headSize;
					ty1 = 0;

					tx2 = headSize;
					ty2 = headSize;

					tx3 = 0;
					ty3 = headSize / 2 + 1;

					tx4 = 0;
					ty4 = headSize / 2 - 1 + extra;
				}

				head.moveTo(tx1, ty1);
				head.lineTo(tx2, ty2);
				head.lineTo(tx3, ty3);
				head.lineTo(tx4, ty4);
				gc.setAntialias(SWT.ON);
				gc.setBackground(color);
				gc.fillPath(head);
			} finally {
				head.dispose();
			}
			// The transform is reset before disposal so later painting uses plain coordinates.
			gc.setTransform(null);
		} finally {
			tm.dispose();
		}
	}

	@Override
	public void render(DrawContext gc) {
		paintInto((AsciiPlacement) gc);
	}

	@Override
	protected boolean hitTest(DrawContext ctx, int x, int y) {
		for (ArrowSegment s : this.segments) {
			/* Rough rectangular envelope around each segment. */
			Rectangle rc = new Rectangle(
				Math.min(s.startX, s.endX) - getLineWidth() - getSpacing() / 2,
				Math.min(s.startY, s.endY) - getLineWidth() - getSpacing() / 2,
				Math.abs(s.endX - s.startX) + getLineWidth() + getSpacing(),
				Math.abs(s.endY - s.startY) + getLineWidth() + getSpacing()
			);
			if (rc.contains(x, y)) {
				return true;
			}
		}
		return false;
	}

	private void logSegments(String prefix) {
		Logger.debug("------- {} {width=}, {height=}", prefix, getWidth(), getHeight());
		for (ArrowSegment s : this.segments) {
			Logger.debug("{x1=}, {y1=}, {x2=}, {y2=}", s.startX, s.startY, s.endX, s.endY);
		}
		Logger.debug("------- {}", prefix);
	}

}
