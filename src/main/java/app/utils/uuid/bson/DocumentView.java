/*
 * Sized, iterable view over a document's entries; iteration walks the document's entry set through
 * EntryIterator.
 */
package app.utils.uuid.bson;

import java.util.Iterator;

import org.bson.Document;

class DocumentView implements SizedIterable {
  final DocumentWrapperFactory factory;
  final Document document;

  DocumentView(DocumentWrapperFactory factory, Document document) {
    this.factory = factory;
    this.document = document;
  }

  @Override
  public int getSize() {
    return this.document.size();
  }

  @Override
  public Iterator iterator() {
    return new EntryIterator(this, this.document.entrySet().iterator());
  }
}
