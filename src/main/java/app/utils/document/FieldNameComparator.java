/*
 * Orders fields by name with String.compareTo, which is case-sensitive, so "B" sorts before "a".
 */
package app.utils.document;

import java.util.Comparator;

public class FieldNameComparator implements Comparator {
    public int compareByName(DocumentField2 element1, DocumentField2 element2) {
        return element1.name.compareTo(element2.name);
    }

    @Override
    public int compare(Object element1, Object element2) {
        return compareByName((DocumentField2) element1, (DocumentField2) element2);
    }
}
