package t3.eldanex.gui.stats;

import java.util.ArrayList;
import java.util.List;

import t3.utils.gui.chart.data.ChartPoint;

/**
 * One series of a server status chart: the dotted key of the value in the serverStatus document,
 * its legend label, whether it is shown, and its points. A series marked visibleByDefault plots the
 * change of a counter between two samples rather than the counter itself (see
 * ChartDefinition2.addDocument).
 */
class ChartDefinition {

    final String key;
    final String label;
    final boolean visibleByDefault;
    /** Switched from the chart's context menu. */
    boolean enabled = true;
    final List<ChartPoint> series = new ArrayList<>();

    ChartDefinition(String key, String label, boolean visibleByDefault) {
        this.key = key;
        this.label = label;
        this.visibleByDefault = visibleByDefault;
    }
}
