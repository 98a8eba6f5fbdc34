package t3.utils.nodes;

/**
 * A field the user defines for a new collection; whether it is switched on decides if the
 * collection is made empty.
 */
public interface FieldInfo {

    String getName();

    boolean isEnabled();
}
