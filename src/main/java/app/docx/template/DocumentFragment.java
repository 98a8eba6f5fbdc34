/*
 * Marker type for built content that a DocumentWriter can add.
 */
package app.docx.template;

public interface DocumentFragment {
}
