package t3.utils.ascii.swt;

/**
 * An element of the painted diagram that is highlighted when the pointer is over it: the boxes
 * (stages, the collections and indexes they read, the result).
 */
public interface HoverableElement {
}
