package t3.utils.swt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The one layout builder behind the spellings the tabs use, and the grid data builder.
 */
class LayoutBuilderTest {

    @BeforeAll
    static void display() {
        Display.getDefault();
    }

    private static int px(int value) {
        return WidgetUtils.toPixelsX(value);
    }

    @Test
    void plainFactoriesStartWithoutMarginsAndDefaultFactoriesWithSwtMargins() {
        GridLayout plain = LayoutBuilder.create().build();
        assertEquals(0, plain.marginWidth);
        assertEquals(0, plain.marginHeight);
        assertEquals(1, plain.numColumns);
        GridLayout defaults = LayoutBuilder.createDefault().build();
        assertEquals(px(5), defaults.marginWidth);
        assertEquals(px(5), GridLayoutBuilder.outer().build().marginWidth);
        assertEquals(0, LayoutBuilder.compact().toLayout().marginWidth);
    }

    @Test
    void theSpellingsSetTheSameFields() {
        GridLayout a = LayoutBuilder.create().numColumns(3).equalWidth(true).margins(4, 2).spacing(6, 7)
                .extendedMargins(1, 2, 3, 4).build();
        GridLayout b = LayoutBuilder.builder().setColumns(3).setEqualWidth(true).setMarginSize(4, 2).setSpacing(6, 7)
                .setMargins(1, 2, 3, 4).build();
        for (GridLayout l : new GridLayout[] { a, b }) {
            assertEquals(3, l.numColumns);
            assertTrue(l.makeColumnsEqualWidth);
            assertEquals(px(4), l.marginWidth);
            assertEquals(px(6), l.horizontalSpacing);
            assertEquals(px(1), l.marginLeft);
            assertEquals(px(2), l.marginRight);
            assertEquals(px(3), l.marginTop);
            assertEquals(px(4), l.marginBottom);
        }
        GridLayout padded = LayoutBuilder.create().setMargins(5, 5, 5, 8).setPadding(3).build();
        assertEquals(px(8), padded.marginBottom, "a single padding does not undo the edge margins");
        assertEquals(px(3), padded.marginHeight);
    }

    @Test
    void aNegativeSpacingKeepsThatAxis() {
        GridLayout layout = LayoutBuilder.createWithMargins().setSpacing(-1, 15).build();
        assertEquals(px(new GridLayout().horizontalSpacing), layout.horizontalSpacing);
        assertEquals(px(15), layout.verticalSpacing);
    }

    @Test
    void jfaceStyleChainsEndWithCreate() {
        GridLayout layout = LayoutBuilder.fillDefaults().numColumns(2).spacing(0, 0).create();
        assertEquals(2, layout.numColumns);
        assertEquals(0, layout.marginWidth);
        GridData data = GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).span(2, 1).grab(true, false).create();
        assertEquals(SWT.FILL, data.horizontalAlignment);
        assertEquals(SWT.CENTER, data.verticalAlignment);
        assertEquals(2, data.horizontalSpan);
        assertTrue(data.grabExcessHorizontalSpace);
        assertFalse(data.grabExcessVerticalSpace);
    }

    @Test
    void gridDataHintsAreScaledButTheDefaultMarkerIsNot() {
        GridData data = GridDataBuilder.fillBuilder().hint(SWT.DEFAULT, 20).build();
        assertEquals(SWT.DEFAULT, data.widthHint);
        assertEquals(WidgetUtils.toPixelsY(20), data.heightHint);
        assertEquals(SWT.FILL, GridDataBuilder.createFilled().toGridData().horizontalAlignment);
        assertThrows(IllegalArgumentException.class, () -> GridDataBuilder.create().align(SWT.TOP, SWT.TOP),
                "TOP is no horizontal alignment");
    }

    @Test
    void aGrabbedCellFillsItsSpaceUnlessAnAlignmentIsGiven() {
        GridData grabbed = GridDataBuilder.create().grab(true, false).build();
        assertEquals(SWT.FILL, grabbed.horizontalAlignment);
        assertEquals(GridData.CENTER, grabbed.verticalAlignment);
        GridData centred = GridDataBuilder.create().align(SWT.CENTER, SWT.CENTER).grab(true, true).build();
        assertEquals(SWT.CENTER, centred.horizontalAlignment);
        assertEquals(SWT.CENTER, centred.verticalAlignment);
    }
}
