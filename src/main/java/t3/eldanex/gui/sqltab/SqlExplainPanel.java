package t3.eldanex.gui.sqltab;

import org.eclipse.swt.widgets.Composite;

import t3.utils.explain.ui.ExplainContext;
import t3.utils.explain.ui.ExplainPanel;

/**
 * The SQL tab's Explain tab: the query plan of the statement last explained.
 */
class SqlExplainPanel extends ExplainPanel {

    /** @param tab the SQL tab whose statements are explained here */
    SqlExplainPanel(SqlTab tab, Composite parent, ExplainContext context) {
        super(parent, context);
    }
}
