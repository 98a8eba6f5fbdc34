package t3.eldanex.gui.sqltab;

import t3.utils.query.model.PagedQuery;
import t3.utils.sql.parser.SqlStatement;

/**
 * A statement of the tab's editor, ready to run against the tab's connection and database.
 */
class ParsedStatement {

    final SqlTab tab;
    final SqlStatement statement;
    /** The statement's SQL text, as recorded in the history. */
    final String text;

    ParsedStatement(SqlTab tab, SqlStatement statement) {
        this.tab = tab;
        this.statement = statement;
        this.text = statement.getText();
    }

    /** The SQL text that is run, shown in the "SQL Query" result tab. */
    String getQueryString() {
        return text;
    }

    /** A new query each call, on the tab's current connection and database. */
    PagedQuery createQuery() {
        return statement.toQuery(tab.getConnection(), tab.getDatabaseName());
    }
}
