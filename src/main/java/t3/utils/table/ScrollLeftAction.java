/*
 * Click handler that pages its owning TableWidget one page to the left.
 */
package t3.utils.table;

class ScrollLeftAction implements ClickHandler {
    final TableWidget owner;

    ScrollLeftAction(TableWidget owner) {
        this.owner = owner;
    }

    @Override
    public void onClick() {
        owner.scrollLeft();
    }
}
