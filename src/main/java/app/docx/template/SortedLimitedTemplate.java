/*
 * Adds a limit value, escaped as a literal, and a sort specification formatted into runs styled by
 * setRunStyle; a reset restores the sort and the limit to their defaults.
 */
package app.docx.template;

class SortedLimitedTemplate extends LimitedTemplate {

    private AbstractTemplate runStyle;

    public SortedLimitedTemplate(TemplateType type, String src) {
        super(type, src);
    }

    public SortedLimitedTemplate setLimit(String limit) {
        putValue("limit", escapeLiteral(limit));
        return this;
    }

    public SortedLimitedTemplate setSortBy(String sortBy) {
        putValue("sort_by", formatText(sortBy, runStyle));
        return this;
    }

    protected SortedLimitedTemplate resetSort() {
        super.resetValues();
        // During construction runStyle is still null, so the default sort is formatted with the
        // plain run prefix.
        setSortBy("{}");
        setLimit("0");
        return this;
    }

    public void setRunStyle(AbstractTemplate runStyle) {
        this.runStyle = runStyle;
    }

    @Override
    protected Template resetValues() {
        return resetSort();
    }
}
