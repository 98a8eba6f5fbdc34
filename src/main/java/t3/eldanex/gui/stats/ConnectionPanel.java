package t3.eldanex.gui.stats;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.gui.chart.data.ChartPoint;

/**
 * Draws one server status chart: the title, a legend of the shown series in their colours, and a
 * line for each shown series scaled to the range of the shown values. Its context menu switches the
 * series on and off.
 */
class ConnectionPanel extends Canvas {

    private static final int[] COLORS = { SWT.COLOR_BLUE, SWT.COLOR_RED, SWT.COLOR_DARK_GREEN, SWT.COLOR_MAGENTA,
            SWT.COLOR_DARK_CYAN, SWT.COLOR_DARK_YELLOW, SWT.COLOR_DARK_GRAY };
    private static final int MARGIN = 6;

    private final ChartDefinition2 chart;
    private double minValue;
    private double maxValue;

    ConnectionPanel(Composite parent, ChartDefinition2 chart) {
        super(parent, SWT.DOUBLE_BUFFERED | SWT.BORDER);
        this.chart = chart;
        setToolTipText(chart.description);
        setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
        addPaintListener(this::paint);

        Menu menu = new Menu(this);
        for (ChartDefinition series : chart.series) {
            MenuItem item = new MenuItem(menu, SWT.CHECK);
            item.setText(series.label);
            item.setSelection(series.enabled);
            item.addSelectionListener(new ToggleItemListener(this, series, item));
        }
        setMenu(menu);
    }

    /** Takes the range of the values of the shown series, which the lines are scaled to. */
    void updateChart() {
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        for (ChartDefinition series : chart.series) {
            if (!series.enabled) {
                continue;
            }
            for (ChartPoint point : series.series) {
                min = Math.min(min, point.getY());
                max = Math.max(max, point.getY());
            }
        }
        if (min > max) {
            min = 0;
            max = 1;
        } else if (min == max) {
            max = min + 1;
        }
        minValue = min;
        maxValue = max;
    }

    /** The chart changed; it is drawn again. */
    void markDirty() {
        if (!isDisposed()) {
            redraw();
        }
    }

    private void paint(PaintEvent e) {
        GC gc = e.gc;
        Rectangle area = getClientArea();
        int lineHeight = gc.getFontMetrics().getHeight();
        gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
        gc.drawText(chart.title, MARGIN, MARGIN, true);

        // legend: the shown series in their colours
        int x = MARGIN;
        int legendY = MARGIN + lineHeight;
        for (int i = 0; i < chart.series.size(); i++) {
            ChartDefinition series = chart.series.get(i);
            if (!series.enabled) {
                continue;
            }
            List<ChartPoint> points = series.series;
            String text = series.label + (points.isEmpty() ? ""
                    : ": " + chart.primaryFormatter.apply(points.get(points.size() - 1).getY()));
            gc.setForeground(color(i));
            gc.drawText(text, x, legendY, true);
            x += gc.textExtent(text).x + 3 * MARGIN;
        }

        int top = legendY + lineHeight + MARGIN;
        String maxText = String.valueOf(chart.primaryFormatter.apply(maxValue));
        String minText = String.valueOf(chart.primaryFormatter.apply(minValue));
        Point labelSize = gc.textExtent(maxText.length() > minText.length() ? maxText : minText);
        int left = MARGIN + labelSize.x + MARGIN;
        int right = area.width - MARGIN;
        int bottom = area.height - MARGIN;
        if (right - left < 10 || bottom - top < 10) {
            return;
        }
        gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_GRAY));
        gc.drawRectangle(left, top, right - left, bottom - top);
        gc.drawText(maxText, MARGIN, top, true);
        gc.drawText(minText, MARGIN, bottom - lineHeight, true);

        gc.setLineWidth(2);
        for (int i = 0; i < chart.series.size(); i++) {
            ChartDefinition series = chart.series.get(i);
            List<ChartPoint> points = series.series;
            if (!series.enabled || points.size() < 2) {
                continue;
            }
            long firstX = points.get(0).getX();
            long spanX = Math.max(1, points.get(points.size() - 1).getX() - firstX);
            int[] polyline = new int[points.size() * 2];
            for (int p = 0; p < points.size(); p++) {
                ChartPoint point = points.get(p);
                polyline[2 * p] = left + (int) ((point.getX() - firstX) * (right - left) / spanX);
                polyline[2 * p + 1] = bottom - (int) ((point.getY() - minValue) * (bottom - top) / (maxValue - minValue));
            }
            gc.setForeground(color(i));
            gc.drawPolyline(polyline);
        }
    }

    private Color color(int index) {
        return getDisplay().getSystemColor(COLORS[index % COLORS.length]);
    }
}
