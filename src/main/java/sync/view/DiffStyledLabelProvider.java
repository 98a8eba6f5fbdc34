/*
 * Colours and labels the fields of a document tree in the diff view. The background comes from
 * each field's match mode, or a themed excluded colour when the ignore filter matches the field or
 * it has no mode. The foreground is chosen from the field's path: paths the source filter matches
 * get the match-field text colour, and otherwise the match mode decides whether the focus or
 * ignore filter dims the field. The text comes from DocumentLabels with the current label
 * formatter, which can be replaced later.
 */
package sync.view;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

import app.evnorio.FieldFilterMode;
import app.evnorio.MatchRuleList;
import t3.utils.EvaluationContext;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import t3.utils.gui.theming.Theme;

public class DiffStyledLabelProvider extends ColumnLabelProvider implements IStyledLabelProvider {
    protected MatchRuleList sourceFilter;
    protected MatchRuleList specificFilter;
    protected MatchRuleList ignoreFilter;
    protected FieldFilterMode matchMode;
    protected Color matchColor;
    protected Color matchFieldTextColor;
    protected EvaluationContext labelFormatter;

    public void setLabelFormatter(EvaluationContext labelFormatter) {
        this.labelFormatter = labelFormatter;
    }

    /**
     * The match filter becomes the source filter and the focus filter becomes the specific filter;
     * the system and themed colours are fetched once here, not per element.
     */
    public DiffStyledLabelProvider(EvaluationContext labelFormatter, MatchRuleList matchFilter, FieldFilterMode matchMode, MatchRuleList focusFilter, MatchRuleList ignoreFilter) {
        setSourceFilter(matchFilter);
        setSpecificFilter(focusFilter);
        setIgnoreFilter(ignoreFilter);
        this.matchMode = matchMode;
        this.labelFormatter = labelFormatter;
        Display display = Display.getDefault();
        this.matchColor = display.getSystemColor(16);
        this.matchFieldTextColor = Theme.color("dcs-match-field-text", display.getSystemColor(9));
    }

    @Override
    public Color getBackground(Object element) {
        Color result = null;
        if (element instanceof DocumentField2) {
            DocumentField2 doc = (DocumentField2) element;
            // Ignored fields and fields with no mode share the excluded background, which falls
            // back from one themed colour to another and then to a system colour.
            if (this.ignoreFilter.matchesDocument(doc) || doc.getMatchMode() == null) {
                result = Theme.color("tertiary-background", Theme.color("dcs-field-excluded-background", Display.getDefault().getSystemColor(15)));
            } else {
                result = ((DocumentField2) element).getMatchMode().getSyncColour();
            }
        }
        // Non-field elements, and fields whose match mode gives no colour, keep the default
        // background.
        if (result == null) {
            return super.getBackground(element);
        }
        return result;
    }

    @Override
    public Color getForeground(Object element) {
        if (!(element instanceof DocumentField2)) {
            return super.getForeground(element);
        }
        Color colour = Theme.color("text", Display.getDefault().getSystemColor(2));
        // DocumentField elements always use the plain text colour, whatever the filters say.
        if (element instanceof DocumentField) {
            return colour;
        }
        DocumentField2 dd = (DocumentField2) element;
        String docPath = dd.describe();
        // A path the source filter matches keeps the match-field colour in every mode, because
        // this test runs before the mode is checked.
        if (this.sourceFilter.matchesPath(docPath)) {
            return this.matchFieldTextColor;
        }
        if (this.matchMode == FieldFilterMode.ALL_FIELDS) {
            return colour;
        }
        // In specific-fields mode only paths matched by the specific filter stay plain; every
        // other path gets the match colour.
        if (this.matchMode == FieldFilterMode.SPECIFIC_FIELDS) {
            if (this.specificFilter.matchesPath(docPath)) {
                return colour;
            }
            if (this.sourceFilter.matchesPath(docPath)) {
                return colour;
            }
            return this.matchColor;
        }
        // In ignore-fields mode the reverse holds: ignored paths get the match colour and the rest
        // stay plain.
        if (this.matchMode == FieldFilterMode.IGNORE_FIELDS) {
            if (this.ignoreFilter.matchesPath(docPath)) {
                return this.matchColor;
            }
            return colour;
        }
        return colour;
    }

    public StyledString getStyledText(Object element) {
        String docName = DocumentLabels.labelFor(element, this.labelFormatter);
        return new StyledString(docName);
    }

    public void setSourceFilter(MatchRuleList filter) {
        // Stores a new MatchRuleList built from the argument rather than the argument itself.
        this.sourceFilter = new MatchRuleList(filter);
    }

    public void setMatchMode(FieldFilterMode mode) {
        this.matchMode = mode;
    }

    public void setSpecificFilter(MatchRuleList filter) {
        // A null filter is kept as null instead of being wrapped.
        if (filter == null) {
            this.specificFilter = null;
        } else {
            this.specificFilter = new MatchRuleList(filter);
        }
    }

    public void setIgnoreFilter(MatchRuleList filter) {
        if (filter == null) {
            this.ignoreFilter = null;
        } else {
            this.ignoreFilter = new MatchRuleList(filter);
        }
    }
}
