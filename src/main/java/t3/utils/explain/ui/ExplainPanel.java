package t3.utils.explain.ui;

import org.eclipse.swt.widgets.Composite;

import t3.utils.explain.ResultProcessor;
import t3.utils.explain.diagram2.ExplainTabPanel;
import t3.utils.query.model.PagedQuery;

/**
 * The explain panel as tabs other than the collection tab place it.
 */
public class ExplainPanel extends ExplainTabPanel {

    public ExplainPanel(Composite parent, ExplainContext context) {
        super(parent, context);
    }

    /** Explains the query at the given verbosity and shows its plan. */
    public void explain(PagedQuery query, ResultProcessor resultProcessor) {
        runExplain(query, resultProcessor);
    }
}
