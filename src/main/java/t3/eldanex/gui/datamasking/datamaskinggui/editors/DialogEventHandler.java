package t3.eldanex.gui.datamasking.datamaskinggui.editors;

/**
 * Hears what changed in a masking editor (see DialogUpdateKind), so the dialog can refresh the
 * example it shows.
 *
 * @param <T> the kind of change
 */
public interface DialogEventHandler<T> {

    void handleEvent(T kind, Object value);
}
