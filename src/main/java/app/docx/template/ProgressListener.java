/*
 * Receives status text while a report file is being written.
 */
package app.docx.template;

public interface ProgressListener {
	void setText(String string);
}
