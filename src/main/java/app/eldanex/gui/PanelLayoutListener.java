package app.eldanex.gui;

import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;

import t3.eldanex.gui.tour.CollectionTutorial;

/**
 * Keeps the collection tab's feature tour on its widgets while the main window moves or changes
 * size: the step shown is placed again. Each show method acts only on its own step, so calling
 * them all places just the current one.
 */
class PanelLayoutListener implements ControlListener {

    final CollectionTab tab;

    PanelLayoutListener(CollectionTab tab) {
        this.tab = tab;
    }

    @Override
    public void controlMoved(ControlEvent e) {
        placeCurrentStep();
    }

    @Override
    public void controlResized(ControlEvent e) {
        placeCurrentStep();
    }

    private void placeCurrentStep() {
        CollectionTutorial tour = CollectionTutorial.getInstance();
        if (tour == null || tab.isDisposed()) {
            return;
        }
        tour.showWelcome();
        tour.showFilterStep(tab.filterPanel);
        tour.showBuilderStep(tab.builderPanel);
        tour.showRunStep(tab.toolBar);
        tour.showResultsStep(tab.resultsPanel);
        tour.showFinish();
    }
}
