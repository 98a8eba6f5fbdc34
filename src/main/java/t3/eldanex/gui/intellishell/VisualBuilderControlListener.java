package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

/**
 * Keeps the split between the editor and the visual query builder: each time the builder is
 * resized the weights are stored where the next pane reads them (SplitWeights).
 */
class VisualBuilderControlListener extends ControlAdapter {

    final IntelliShellPane owner;

    VisualBuilderControlListener(IntelliShellPane pane) {
        owner = pane;
    }

    @Override
    public void controlResized(ControlEvent event) {
        int[] weights = owner.splitter.getWeights();
        if (weights.length == 2) {
            owner.settings.put("intellishellWeight", String.valueOf(weights[0]));
            owner.settings.put("visQueryWeight", String.valueOf(weights[1]));
        }
    }
}
