package t3.eldanex.gui.sqltab;

import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;

import t3.eldanex.gui.tour.SqlQueryTour;

/**
 * Keeps the SQL feature tour's popup on its highlighted widget when the window moves or is
 * resized; only a resize tells the tour that the size changed.
 */
class TourResizeListener implements ControlListener {
    final SqlTab owner;

    TourResizeListener(SqlTab sqlTab) {
        owner = sqlTab;
    }

    @Override
    public void controlMoved(ControlEvent e) {
        SqlQueryTour.getInstance().updatePosition(false);
    }

    @Override
    public void controlResized(ControlEvent e) {
        SqlQueryTour.getInstance().updatePosition(true);
    }
}
