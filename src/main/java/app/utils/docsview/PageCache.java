/*
 * Caches loaded documents as one contiguous run beginning at startIndex, so the document at index
 * startIndex+i sits at list position i. addPages appends a batch that continues the run and
 * otherwise restarts the cache at the batch's start. contains and missingCount tell callers
 * whether a requested range is cached or how many entries past the end are lacking, and getRange
 * copies out the cached part. getDocuments exposes the live list.
 */
package app.utils.docsview;

import java.util.ArrayList;
import java.util.List;

import org.pmw.tinylog.Logger;

import app.utils.document.DocumentField;

/**
 * This class represents an internal cache of loaded documents.
 */
public class PageCache {

    public static int[] PAGE_SIZES = new int[] {1, 5, 10, 25, 50, 100, 200};

    /** This field contains the pages of documents. */
    private List pages;
    /** This field contains the start index. */
    private int startIndex;

    public PageCache() {
        this.pages = new ArrayList();
        this.startIndex = 0;
    }

    public int getStartIndex() {
        return this.startIndex;
    }

    public int getEndIndex() {
        // With an empty cache this is startIndex-1, e.g. 4 for startIndex 5, so contains is false
        // for any count of one or more.
        return (this.startIndex + this.pages.size()) - 1;
    }

    public List getRange(final int index, int count) {
        final List range = new ArrayList();
        if (index < this.startIndex) return range;
        // Returns at most count entries from index onward and stops early at the cache end; an
        // index before startIndex gives an empty list. E.g. startIndex 10 with 5 entries:
        // getRange(12, 10) returns the entries for 12, 13 and 14.
        for (int i = index - this.startIndex; (count > 0) && (i < this.pages.size()); ++i, --count) {
            range.add(this.pages.get(i));
        }
        return range;
    }

    public boolean isEmpty() {
        return this.pages.isEmpty();
    }

    public void addPages(final List pageList, final int startIdx) {
        //Get total cache size to restrict it
        final int totalSize = this.totalSize(this.pages);
        Logger.info("page cache size is " + totalSize + " bytes");
        // The figure compared with the limit is the sum of getSortIndex over the cached documents,
        // as computed by totalSize.
        if (totalSize > 500 * 1024 * 1024) {//500 Mbytes
            Logger.info("page cache size exceeds 500 Mbytes, clearing it");
            this.pages.clear();
        }
        // A batch that does not begin right after getEndIndex, whether it overlaps or leaves a
        // gap, drops every cached entry and restarts at startIdx. E.g. startIndex 0 with 10
        // entries appends a batch at 10, but clears first for a batch at 15 or at 5.
        if (this.pages.isEmpty()) {
            this.startIndex = startIdx;
        } else if (startIdx != (this.getEndIndex() + 1)) {
            // we have a hole in the cache!
            Logger.debug("detected hole in cache!");
            this.startIndex = startIdx;
            this.pages.clear();
        }
        this.pages.addAll(pageList);
    }

    private Integer totalSize(final List<? extends DocumentField> pages2) {
        return pages2.stream().mapToInt(DocumentField::getSortIndex).sum();
    }

    public boolean contains(final int index, final int count) {
        final int j = (index + count) - 1;
        final int k = this.getEndIndex();
        return (this.startIndex <= index) && (k >= j);
    }

    public int missingCount(final int pageIndex, final int pageCount) {
        // Counts requested entries past the cached end and ignores any before startIndex. E.g.
        // startIndex 10 with 5 entries: missingCount(12, 6) is 18-15 = 3, and a range ending
        // inside the cache gives 0.
        final int j = pageIndex + pageCount;
        final int k = this.startIndex + this.pages.size();
        final int result = Math.max(0, j - k);
        return result;
    }

    /**
     * This method clears the page cache.
     */
    public void clear() {
        this.pages.clear();
        this.startIndex = 0;
    }

    public void removeDocument(final DocumentField document) {
        // Removes the first entry equal to the document and shifts later entries down one place.
        // startIndex stays the same, so later documents now map to indexes one lower.
        this.pages.remove(document);
    }

    /**
     * @return a boolean
     */
    public boolean replaceDocument(final DocumentField oldDocument, final DocumentField newDocument) {
        final int l = this.pages.size();
        // Matches by identity, unlike removeDocument, and puts the new document at the same
        // position, so no index moves.
        for (int i = 0; i < l; ++i) {
            if (this.pages.get(i) == oldDocument) {
                this.pages.remove(i);
                this.pages.add(i, newDocument);
                return true;
            }
        }
        Logger.debug("Failed to replace document: " + oldDocument.toString());
        return false;
    }

    /**
     * @return the documents of this page cache.
     */
    public List getDocuments() {
        // This is the live internal list, so changes made by the caller change the cache.
        return this.pages;
    }
}
