package t3.utils.swt;

import org.eclipse.swt.layout.GridLayout;

/**
 * Builds GridLayouts. Like GridDataBuilder it holds unscaled values and scales them to pixels
 * only in build, so one builder can be reused.
 *
 * The tabs and dialogs were written against several spellings of the same builder (create/
 * numColumns/margins/spacing, setColumns/setMargins/setSpacing, builder/columns, ...). They all
 * land on the one set of fields here: two-value margins are the width and height margins,
 * four-value margins, edges and padding are the extended margins in the order left, right, top,
 * bottom, and a single padding value is the width and height margin.
 *
 * The factories differ only in their starting margins: the plain ones (create, fill, compact,
 * grid, ...) start with none, the "defaults" and "with margins" ones start with SWT's own 5
 * pixels. All start with SWT's default spacing and one column.
 */
public class LayoutBuilder {

    private final GridLayout layout = new GridLayout();

    protected LayoutBuilder(boolean margins) {
        if (!margins) {
            layout.marginWidth = 0;
            layout.marginHeight = 0;
        }
    }

    // ---------------------------------------------------------------- factories without margins

    public static LayoutBuilder create() {
        return new LayoutBuilder(false);
    }

    public static LayoutBuilder builder() {
        return create();
    }

    public static LayoutBuilder newBuilder() {
        return create();
    }

    public static LayoutBuilder createBasic() {
        return create();
    }

    public static LayoutBuilder compact() {
        return create();
    }

    public static LayoutBuilder createCompact() {
        return create();
    }

    public static LayoutBuilder fill() {
        return create();
    }

    public static LayoutBuilder createFill() {
        return create();
    }

    public static LayoutBuilder createFilled() {
        return create();
    }

    public static LayoutBuilder plain() {
        return create();
    }

    public static LayoutBuilder createPlain() {
        return create();
    }

    public static LayoutBuilder noMargins() {
        return create();
    }

    public static LayoutBuilder gridNoMargins() {
        return create();
    }

    public static LayoutBuilder createInner() {
        return create();
    }

    public static LayoutBuilder grid() {
        return create();
    }

    public static LayoutBuilder createGrid() {
        return create();
    }

    public static LayoutBuilder gridLayout() {
        return create();
    }

    public static LayoutBuilder layout() {
        return create();
    }

    public static LayoutBuilder createColumns() {
        return create();
    }

    public static LayoutBuilder singleColumn() {
        return create();
    }

    public static LayoutBuilder row() {
        return create();
    }

    public static LayoutBuilder createRow() {
        return create();
    }

    // ---------------------------------------------------------------- factories with SWT margins

    public static LayoutBuilder createDefault() {
        return new LayoutBuilder(true);
    }

    public static LayoutBuilder createDefaults() {
        return createDefault();
    }

    public static LayoutBuilder defaults() {
        return createDefault();
    }

    public static LayoutBuilder defaultBuilder() {
        return createDefault();
    }

    public static LayoutBuilder newDefaultBuilder() {
        return createDefault();
    }

    public static LayoutBuilder defaultLayout() {
        return createDefault();
    }

    public static LayoutBuilder standard() {
        return createDefault();
    }

    public static LayoutBuilder withMargins() {
        return createDefault();
    }

    public static LayoutBuilder createWithMargins() {
        return createDefault();
    }

    public static LayoutBuilder outer() {
        return createDefault();
    }

    /** JFace-style start without margins, finished with create(). */
    public static Factory fillDefaults() {
        return new Factory(create());
    }

    /** JFace-style start with SWT's margins, finished with create(). */
    public static Factory swtDefaults() {
        return new Factory(createDefault());
    }

    // ---------------------------------------------------------------- columns

    public LayoutBuilder setColumns(int columns) {
        layout.numColumns = columns;
        return this;
    }

    public LayoutBuilder setNumColumns(int columns) {
        return setColumns(columns);
    }

    public LayoutBuilder numColumns(int columns) {
        return setColumns(columns);
    }

    public LayoutBuilder columns(int columns) {
        return setColumns(columns);
    }

    public LayoutBuilder setEqualWidth(boolean equalWidth) {
        layout.makeColumnsEqualWidth = equalWidth;
        return this;
    }

    public LayoutBuilder equalWidth(boolean equalWidth) {
        return setEqualWidth(equalWidth);
    }

    // ---------------------------------------------------------------- margins

    public LayoutBuilder setMargins(int width, int height) {
        layout.marginWidth = width;
        layout.marginHeight = height;
        return this;
    }

    public LayoutBuilder margins(int width, int height) {
        return setMargins(width, height);
    }

    public LayoutBuilder setMarginSize(int width, int height) {
        return setMargins(width, height);
    }

    public LayoutBuilder marginSize(int width, int height) {
        return setMargins(width, height);
    }

    public LayoutBuilder setPadding(int width, int height) {
        return setMargins(width, height);
    }

    public LayoutBuilder setPadding(int margin) {
        return setMargins(margin, margin);
    }

    /** Extra margins on single edges, added to the width and height margins. */
    public LayoutBuilder setMargins(int left, int right, int top, int bottom) {
        layout.marginLeft = left;
        layout.marginRight = right;
        layout.marginTop = top;
        layout.marginBottom = bottom;
        return this;
    }

    public LayoutBuilder margins(int left, int right, int top, int bottom) {
        return setMargins(left, right, top, bottom);
    }

    public LayoutBuilder extendedMargins(int left, int right, int top, int bottom) {
        return setMargins(left, right, top, bottom);
    }

    public LayoutBuilder setExtendedMargins(int left, int right, int top, int bottom) {
        return setMargins(left, right, top, bottom);
    }

    public LayoutBuilder setEdgeMargins(int left, int right, int top, int bottom) {
        return setMargins(left, right, top, bottom);
    }

    public LayoutBuilder setMarginEdges(int left, int right, int top, int bottom) {
        return setMargins(left, right, top, bottom);
    }

    public LayoutBuilder setPadding(int left, int right, int top, int bottom) {
        return setMargins(left, right, top, bottom);
    }

    // ---------------------------------------------------------------- spacing

    /** A negative value keeps the current spacing on that axis. */
    public LayoutBuilder setSpacing(int horizontal, int vertical) {
        if (horizontal >= 0) {
            layout.horizontalSpacing = horizontal;
        }
        if (vertical >= 0) {
            layout.verticalSpacing = vertical;
        }
        return this;
    }

    public LayoutBuilder spacing(int horizontal, int vertical) {
        return setSpacing(horizontal, vertical);
    }

    public LayoutBuilder setSpacingWithMargin(int horizontal, int vertical) {
        return setSpacing(horizontal, vertical);
    }

    // ---------------------------------------------------------------- result

    /** A new, scaled layout on every call; the builder keeps its unscaled values. */
    public GridLayout build() {
        GridLayout result = new GridLayout(layout.numColumns, layout.makeColumnsEqualWidth);
        result.marginWidth = WidgetUtils.toPixelsX(layout.marginWidth);
        result.marginHeight = WidgetUtils.toPixelsY(layout.marginHeight);
        result.marginLeft = WidgetUtils.toPixelsX(layout.marginLeft);
        result.marginRight = WidgetUtils.toPixelsX(layout.marginRight);
        result.marginTop = WidgetUtils.toPixelsY(layout.marginTop);
        result.marginBottom = WidgetUtils.toPixelsY(layout.marginBottom);
        result.horizontalSpacing = WidgetUtils.toPixelsX(layout.horizontalSpacing);
        result.verticalSpacing = WidgetUtils.toPixelsY(layout.verticalSpacing);
        return result;
    }

    public GridLayout toLayout() {
        return build();
    }

    /**
     * The JFace-style chain of fillDefaults()/swtDefaults(): the same builder, finished with
     * create(), a name the builder itself cannot take since create() is its own factory.
     */
    public static final class Factory {
        private final LayoutBuilder builder;

        private Factory(LayoutBuilder builder) {
            this.builder = builder;
        }

        public Factory numColumns(int columns) {
            builder.setColumns(columns);
            return this;
        }

        public Factory equalWidth(boolean equalWidth) {
            builder.setEqualWidth(equalWidth);
            return this;
        }

        public Factory margins(int width, int height) {
            builder.setMargins(width, height);
            return this;
        }

        public Factory extendedMargins(int left, int right, int top, int bottom) {
            builder.setMargins(left, right, top, bottom);
            return this;
        }

        public Factory spacing(int horizontal, int vertical) {
            builder.setSpacing(horizontal, vertical);
            return this;
        }

        public GridLayout create() {
            return builder.build();
        }

        public GridLayout build() {
            return builder.build();
        }
    }
}
