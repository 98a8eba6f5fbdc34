/*
 * Mutable holder for a single DocumentRef, which stays null when built with no argument.
 */
package app.utils.docsview;

class ValueHolder {

    public DocumentRef node;

    public ValueHolder() {
    }

    public ValueHolder(final DocumentRef column) {
        this.node = column;
    }
}
