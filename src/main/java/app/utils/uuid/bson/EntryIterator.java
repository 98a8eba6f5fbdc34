/*
 * Passes hasNext and next through to the wrapped iterator; remove is not overridden, so it throws
 * UnsupportedOperationException.
 */
package app.utils.uuid.bson;

import java.util.Iterator;

class EntryIterator implements Iterator {
  final DocumentView owner;
  final Iterator iterator;

  EntryIterator(DocumentView owner, Iterator iterator) {
    this.owner = owner;
    this.iterator = iterator;
  }

  @Override
  public boolean hasNext() {
    return this.iterator.hasNext();
  }

  @Override
  public Object next() {
    return (Object) this.iterator.next();
  }
}
