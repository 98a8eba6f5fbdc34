package t3.utils.tree;

/**
 * A collection offered with a check box, for choosing collections.
 */
public abstract class CollectionItem extends ChangeEvent {

    private boolean checked;

    protected CollectionItem(String name, ConnectionNode2 parent) {
        super(name, parent);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
