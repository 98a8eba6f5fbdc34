package t3.eldanex.mongodb.query;

import org.eclipse.jface.fieldassist.ComboContentAdapter;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.SimpleContentProposalProvider;
import org.eclipse.swt.widgets.Combo;

/**
 * Completes what is typed into a combo from a list of names (field names, for example): a popup
 * lists the names that start with the text, and picking one replaces the text.
 */
public class ComboAutocomplete {

    private final ContentProposalAdapter adapter;

    public ComboAutocomplete(Combo combo, String[] proposals) {
        SimpleContentProposalProvider provider = new SimpleContentProposalProvider(proposals);
        provider.setFiltering(true);
        adapter = new ContentProposalAdapter(combo, new ComboContentAdapter(), provider, null, null);
        // Keys the popup does not use still reach the combo, so typing goes on while it is open.
        adapter.setPropagateKeys(true);
        adapter.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_REPLACE);
    }

    /** Stops completing; a new instance is made when the names change. */
    public void detach() {
        adapter.setEnabled(false);
    }
}
