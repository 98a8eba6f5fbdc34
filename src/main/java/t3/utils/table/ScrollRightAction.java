/*
 * Click handler that pages its owning TableWidget one page to the right.
 */
package t3.utils.table;

class ScrollRightAction implements ClickHandler {
    final TableWidget owner;

    ScrollRightAction(TableWidget owner) {
        this.owner = owner;
    }

    @Override
    public void onClick() {
        owner.scrollRight();
    }
}
