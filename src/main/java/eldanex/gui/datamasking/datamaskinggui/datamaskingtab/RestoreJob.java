package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * Keys of the mapping tree for its find bar: Ctrl+F (Cmd+F) opens it, Escape closes it.
 */
class RestoreJob extends KeyAdapter {

    final MaskingTreeComposite tree;

    RestoreJob(MaskingTreeComposite tree) {
        this.tree = tree;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        if ((e.stateMask & SWT.MOD1) != 0 && (e.keyCode == 'f' || e.keyCode == 'F')) {
            tree.getController().setVisible(true);
            e.doit = false;
        } else if (e.keyCode == SWT.ESC && tree.getController().isVisible()) {
            tree.getController().setVisible(false);
            e.doit = false;
        }
    }
}
