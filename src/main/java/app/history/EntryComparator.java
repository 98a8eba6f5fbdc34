/*
 * Orders DiffEntry objects by the string made of the left id followed by the right id, with a null
 * id counting as empty.
 */
package app.history;

import java.util.Comparator;

import t3.compare.result.entry.DiffEntry;

class EntryComparator implements Comparator {

    final HistoryModel history;


    EntryComparator(HistoryModel history) {
        this.history = history;
    }

    /**
     * Example: left "a" with right null gives "a", and left "a" with right "b" gives "ab"; "a"
     * sorts first because it is a prefix of "ab".
     */
    public int compareEntries(DiffEntry e1, DiffEntry e2) {
        String key1 =
            ((e1.getLeftId() == null) ? "" : e1.getLeftId().toString())
                + ((e1.getRightId() == null) ? "" : e1.getRightId().toString());
        String key2 =
            ((e2.getLeftId() == null) ? "" : e2.getLeftId().toString())
                + ((e2.getRightId() == null) ? "" : e2.getRightId().toString());

        int result = key1.compareTo(key2);

        return result;
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareEntries((DiffEntry) o1, (DiffEntry) o2);
    }


}
