package t3.eldanex.mongodb.query;

import org.eclipse.jface.fieldassist.ComboContentAdapter;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.SimpleContentProposalProvider;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;

/**
 * Completes what is typed into a combo from a list of names (field names, for example): a popup
 * lists the names that start with the text, and picking one replaces the text.
 */
public class ComboAutocomplete {

    private final ContentProposalAdapter adapter;

    public ComboAutocomplete(Combo combo, String[] proposals) {
        this(combo, proposals, true);
    }

    /**
     * @param whileTyping whether the popup opens as a name is typed; otherwise Ctrl+Space opens it
     */
    public ComboAutocomplete(Combo combo, String[] proposals, boolean whileTyping) {
        SimpleContentProposalProvider provider = new SimpleContentProposalProvider(proposals);
        provider.setFiltering(true);
        adapter = new ContentProposalAdapter(combo, new ComboContentAdapter(), provider,
                // Without a key stroke and characters every letter or digit typed opens the popup.
                whileTyping ? null : KeyStroke.getInstance(SWT.MOD1, ' '), null);
        // Keys the popup does not use still reach the combo, so typing goes on while it is open.
        adapter.setPropagateKeys(true);
        adapter.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_REPLACE);
    }

    /** Stops completing; a new instance is made when the names change. */
    public void detach() {
        adapter.setEnabled(false);
    }
}
