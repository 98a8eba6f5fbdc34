/*
 * Orders key relations in a table column by the formatted, escaped text of the column's field,
 * compared as plain strings.
 */
package sync.view;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

import app.evnorio.KeyRelation;
import t3.utils.swt.SwtCompat;
import t3.utils.text.TextEscapers;

class ColumnComparator extends ViewerComparator {
    final RelationColumn owner;

    ColumnComparator(RelationColumn owner) {
        this.owner = owner;
    }

    @Override
    public int compare(Viewer viewer, Object left, Object right) {
        KeyRelation ln = (KeyRelation) left;
        KeyRelation rn = (KeyRelation) right;
        String lval = TextEscapers.LABEL.escape(this.owner.relationView.valueFormatter.formatValue(ln.getValue(this.owner.columnSpec.fieldName), true));
        String rval = TextEscapers.LABEL.escape(this.owner.relationView.valueFormatter.formatValue(rn.getValue(this.owner.columnSpec.fieldName), true));
        // Null text counts as empty, so in the normal direction a missing value sorts before
        // "abc", since "".compareTo("abc") is negative.
        if (lval == null) {
            lval = "";
        }
        if (rval == null) {
            rval = "";
        }
        int cmp = lval.compareTo(rval);
        // For the one sort direction tested here the sign is flipped, so the same pair comes out
        // in reverse order.
        if (this.owner.relationView.table.getSortDirection() == SwtCompat.style(1024)) {
            cmp = -cmp;
        }
        return cmp;
    }
}
