package t3.utils.gui.chart.data;

/**
 * One sample of a chart series: the seconds since the chart started and the value measured then.
 */
public final class ChartPoint {

    private final long x;
    private final double y;
    private Object series;

    public ChartPoint(long x, double y) {
        this.x = x;
        this.y = y;
    }

    /** Marks the series the point belongs to; returns the point. */
    public ChartPoint setSeries(Object series) {
        this.series = series;
        return this;
    }

    public long getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public Object getSeries() {
        return series;
    }
}
