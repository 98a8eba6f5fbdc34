/*
 * Holds the items that DocxReport renders as one paragraph's runs.
 */
package app.docx.template;

import java.util.List;

class ParagraphElement implements DocumentFragment {
	public List items;

	public ParagraphElement(List items) {
		this.items = items;
	}
}
