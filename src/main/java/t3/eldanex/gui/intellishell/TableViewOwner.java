package t3.eldanex.gui.intellishell;

import org.eclipse.jface.text.contentassist.ContentAssistEvent;
import org.eclipse.jface.text.contentassist.ICompletionListener;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * While the proposal popup is open, keys go to the popup (Enter picks a proposal), so the pane's
 * shortcuts are switched off for the length of the completion session.
 */
class TableViewOwner implements ICompletionListener {

    final IntelliShellPane owner;

    TableViewOwner(IntelliShellPane pane) {
        owner = pane;
    }

    @Override
    public void assistSessionStarted(ContentAssistEvent event) {
        owner.ignoreKeys = true;
    }

    @Override
    public void assistSessionEnded(ContentAssistEvent event) {
        owner.ignoreKeys = false;
    }

    @Override
    public void selectionChanged(ICompletionProposal proposal, boolean smartToggle) {
        // The selected proposal does not change the shortcuts.
    }
}
