/*
 * Builds SWT GridData for grid layouts through a fluent chain. Setters write into one working
 * GridData. build copies it, fills grabbed directions when no alignment was set, and converts
 * size, indent and minimum values through WidgetUtils.toPixelsX/Y. Because build works on a copy,
 * the builder can be reused and built again without values being converted twice. Factory wraps a
 * builder for JFace-style chains started by fillDefaults or swtDefaults. The static factories
 * other than createFilled and fillBuilder start from GridData's own defaults.
 */
package t3.utils.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Control;

public final class GridDataBuilder {
    /**
     * Working values in unconverted units, changed in place by every setter. Only the copies made
     * by build are scaled, so this instance never is.
     */
    private GridData data;
    /** Set by grab: the grab/align/hint form fills the space it grabs unless an alignment is given. */
    private boolean fillGrabbed;
    /**
     * Set by setAlignment, also when reached through align or Factory.align; once true, build
     * keeps the explicit alignment even for grabbed directions.
     */
    private boolean aligned;

    private GridDataBuilder(GridData gd) {
        data = gd;
    }

    public static GridDataBuilder create() {
        return new GridDataBuilder(new GridData());
    }

    /**
     * Starts with FILL in both directions and a minimum of 1 by 1, which build then converts like
     * any other minimum size.
     */
    public static GridDataBuilder createFilled() {
        GridData gd = new GridData();
        gd.minimumWidth = 1;
        gd.minimumHeight = 1;
        gd.horizontalAlignment = SWT.FILL;
        gd.verticalAlignment = SWT.FILL;
        return new GridDataBuilder(gd);
    }

    public static GridDataBuilder builder() {
        return create();
    }

    public static GridDataBuilder newBuilder() {
        return create();
    }

    public static GridDataBuilder data() {
        return create();
    }

    public static GridDataBuilder createDefault() {
        return create();
    }

    public static GridDataBuilder defaultBuilder() {
        return create();
    }

    public static GridDataBuilder newDefaultBuilder() {
        return create();
    }

    public static GridDataBuilder fillBuilder() {
        return createFilled();
    }

    /**
     * JFace-style start (a filled cell), finished with create() or build(). The chain is a
     * Factory because create() is this class's own static factory.
     */
    public static Factory fillDefaults() {
        return new Factory(createFilled());
    }

    /** JFace-style start with GridData's own defaults. */
    public static Factory swtDefaults() {
        return new Factory(create());
    }

    public GridDataBuilder span(int horizontalSpan, int verticalSpan) {
        return setSpan(horizontalSpan, verticalSpan);
    }

    public GridDataBuilder hint(int widthHint, int heightHint) {
        return setSizeHint(widthHint, heightHint);
    }

    public GridDataBuilder setPreferredSize(Point point) {
        return setSizeHint(point);
    }

    public GridDataBuilder align(int horizontalAlignment, int verticalAlignment) {
        return setAlignment(horizontalAlignment, verticalAlignment);
    }

    public GridDataBuilder indent(int horizontalIndent, int verticalIndent) {
        return setIndent(horizontalIndent, verticalIndent);
    }

    /**
     * Unlike setGrabExcessSpace and Factory.grab, this also sets the fill mark so build stretches
     * grabbed directions to FILL; grab(false, false) still sets the mark but then changes nothing
     * in build.
     */
    public GridDataBuilder grab(boolean horizontal, boolean vertical) {
        fillGrabbed = true;
        return setGrabExcessSpace(horizontal, vertical);
    }

    public GridData toGridData() {
        return build();
    }

    public GridDataBuilder setSpan(int horizontalSpan,
                                   int verticalSpan) {
        data.horizontalSpan = horizontalSpan;
        data.verticalSpan = verticalSpan;
        return this;
    }

    /**
     * In the Point overloads x is always the horizontal value and y the vertical one.
     */
    public GridDataBuilder setSpan(Point point) {
        data.horizontalSpan = point.x;
        data.verticalSpan = point.y;
        return this;
    }

    public GridDataBuilder setSizeHint(int widthHint,
                                       int heightHint) {
        data.widthHint = widthHint;
        data.heightHint = heightHint;
        return this;
    }

    public GridDataBuilder setSizeHint(Point point) {
        data.widthHint = point.x;
        data.heightHint = point.y;
        return this;
    }

    public GridDataBuilder setAlignment(int horizontalAlignment,
                                        int verticalAlignment) {
        // Both arguments are checked before either is written, so a bad value throws
        // IllegalArgumentException and leaves the builder unchanged. LEFT and RIGHT are accepted
        // only horizontally, TOP and BOTTOM only vertically, and any other constant, SWT.DEFAULT
        // included, is rejected.
        if (horizontalAlignment != SWT.BEGINNING &&
            horizontalAlignment != SWT.CENTER &&
            horizontalAlignment != GridData.CENTER &&
            horizontalAlignment != SWT.END &&
            horizontalAlignment != GridData.END &&
            horizontalAlignment != SWT.FILL &&
            horizontalAlignment != SWT.LEFT &&
            horizontalAlignment != SWT.RIGHT) {
            throw new IllegalArgumentException();
        }

        if (verticalAlignment != SWT.BEGINNING &&
            verticalAlignment != SWT.CENTER &&
            verticalAlignment != GridData.CENTER &&
            verticalAlignment != SWT.END &&
            verticalAlignment != GridData.END &&
            verticalAlignment != SWT.FILL &&
            verticalAlignment != SWT.TOP &&
            verticalAlignment != SWT.BOTTOM) {
            throw new IllegalArgumentException();
        }

        data.horizontalAlignment = horizontalAlignment;
        data.verticalAlignment = verticalAlignment;
        aligned = true;
        return this;
    }

    public GridDataBuilder setIndent(int horizontalIndent,
                                     int verticalIndent) {
        data.horizontalIndent = horizontalIndent;
        data.verticalIndent = verticalIndent;
        return this;
    }

    public GridDataBuilder setIndent(Point point) {
        data.horizontalIndent = point.x;
        data.verticalIndent = point.y;
        return this;
    }

    /**
     * Writes the grab flags only; alignment is not touched here, and build changes it only if grab
     * set the fill mark.
     */
    public GridDataBuilder setGrabExcessSpace(boolean horizontal,
                                              boolean vertical) {
        data.grabExcessHorizontalSpace = horizontal;
        data.grabExcessVerticalSpace = vertical;
        return this;
    }

    public GridDataBuilder setMinimumSize(int minimumWidth,
                                          int minimumHeight) {
        data.minimumWidth = minimumWidth;
        data.minimumHeight = minimumHeight;
        return this;
    }

    public GridDataBuilder setMinimumSize(Point point) {
        data.minimumWidth = point.x;
        data.minimumHeight = point.y;
        return this;
    }

    public GridDataBuilder setExclude(boolean exclude) {
        data.exclude = exclude;
        return this;
    }

    /**
     * Example: create().grab(true, false).build() gives a horizontal alignment of FILL and leaves
     * the vertical one at GridData's default. Adding align(SWT.CENTER, SWT.CENTER) anywhere in
     * that chain keeps CENTER both ways. Each call returns a new, already converted GridData.
     */
    public GridData build() {
        GridData gd = copyGridData(data);
        if (fillGrabbed && !aligned) {
            gd.horizontalAlignment = gd.grabExcessHorizontalSpace ? SWT.FILL : gd.horizontalAlignment;
            gd.verticalAlignment = gd.grabExcessVerticalSpace ? SWT.FILL : gd.verticalAlignment;
        }
        return scale(gd);
    }

    /**
     * The copy shares no GridData with this builder and carries both flags, so later changes to
     * either one leave the other alone.
     */
    public GridDataBuilder copy() {
        GridDataBuilder copy = new GridDataBuilder(copyGridData(data));
        copy.fillGrabbed = fillGrabbed;
        copy.aligned = aligned;
        return copy;
    }

    /**
     * Alignment, grab and span go through the constructor, and the remaining fields any setter
     * here writes are copied one by one; the source is not modified.
     */
    public static GridData copyGridData(GridData srcdata) {
        GridData data = new GridData(
                srcdata.horizontalAlignment,
                srcdata.verticalAlignment,
                srcdata.grabExcessHorizontalSpace,
                srcdata.grabExcessVerticalSpace,
                srcdata.horizontalSpan,
                srcdata.verticalSpan);
        data.exclude = srcdata.exclude;
        data.heightHint = srcdata.heightHint;
        data.horizontalIndent = srcdata.horizontalIndent;
        data.minimumHeight = srcdata.minimumHeight;
        data.minimumWidth = srcdata.minimumWidth;
        data.verticalIndent = srcdata.verticalIndent;
        data.widthHint = srcdata.widthHint;
        return data;
    }

    /**
     * Each call builds a fresh GridData, so one builder can lay out several controls without them
     * sharing a layout data instance.
     */
    public void applyTo(Control control) {
        control.setLayoutData(build());
    }

    /**
     * Widths and horizontal indents go through toPixelsX, heights and vertical indents through
     * toPixelsY; span, alignment, grab and exclude are not sizes and pass through as they are.
     */
    private GridData scale(GridData data) {
        data.widthHint = scaleWidth(data.widthHint);
        data.heightHint = scaleHeight(data.heightHint);
        data.horizontalIndent = scaleWidth(data.horizontalIndent);
        data.verticalIndent = scaleHeight(data.verticalIndent);
        data.minimumWidth = scaleWidth(data.minimumWidth);
        data.minimumHeight = scaleHeight(data.minimumHeight);
        return data;
    }

    /**
     * SWT.DEFAULT is a marker rather than a size, so it passes through unscaled.
     */
    private int scaleWidth(int value) {
        return value == SWT.DEFAULT ? SWT.DEFAULT : WidgetUtils.toPixelsX(value);
    }

    /**
     * Same as scaleWidth, for vertical values.
     */
    private int scaleHeight(int value) {
        return value == SWT.DEFAULT ? SWT.DEFAULT : WidgetUtils.toPixelsY(value);
    }

    /** The chain of fillDefaults()/swtDefaults(), delegating to the builder it wraps. */
    public static final class Factory {
        private final GridDataBuilder builder;

        private Factory(GridDataBuilder builder) {
            this.builder = builder;
        }

        public Factory align(int horizontalAlignment, int verticalAlignment) {
            builder.setAlignment(horizontalAlignment, verticalAlignment);
            return this;
        }

        /**
         * Does not set the fill mark, so build keeps the alignment the chain started with: FILL
         * after fillDefaults, GridData's defaults after swtDefaults.
         */
        public Factory grab(boolean horizontal, boolean vertical) {
            builder.setGrabExcessSpace(horizontal, vertical);
            return this;
        }

        public Factory span(int horizontalSpan, int verticalSpan) {
            builder.setSpan(horizontalSpan, verticalSpan);
            return this;
        }

        public Factory hint(int widthHint, int heightHint) {
            builder.setSizeHint(widthHint, heightHint);
            return this;
        }

        /**
         * create, build and toGridData are the same; each builds a new converted GridData from the
         * wrapped builder's current values, which later calls on this Factory keep changing.
         */
        public GridData create() {
            return builder.build();
        }

        public GridData build() {
            return builder.build();
        }

        public GridData toGridData() {
            return builder.build();
        }
    }
}
