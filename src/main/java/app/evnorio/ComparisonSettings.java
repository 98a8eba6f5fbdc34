/*
 * Plain mutable holder for the state of one comparison run: the owning config, the field list, the
 * source and target field sets, the document pairs, counters, start and end times, a finished flag
 * and a history list. The field setters copy their input into unmodifiable collections. Later
 * changes to the caller's collections are therefore not seen, and the getters return collections
 * that cannot be modified. Document pairs and history are kept by reference. There is no
 * synchronization.
 */
package app.evnorio;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class ComparisonSettings {

    /**
     * Starts as an empty LinkedList. setHistory replaces it with the caller's list without
     * copying.
     */
    private List history = new LinkedList();

    private final ComparisonConfig owner;

    private List fieldList;

    private Set sourceFields;

    private Set targetFields;

    private Collection documentPairs;

    private long comparedCount;

    private long failedCount;

    private Instant startTime;
    private Instant endTime;
    /**
     * These three start at zero explicitly. comparedCount and failedCount start at zero as long
     * fields by default.
     */
    private long totalCount = 0;
    private long errorCount = 0;
    private long skippedCount = 0;
    private boolean finished;

    public ComparisonSettings(ComparisonConfig owner) {
        this.owner = owner;
    }

    public void setFieldList(List fieldList) {
        // The list is copied before being wrapped. A null argument throws NullPointerException
        // from the ArrayList constructor.
        this.fieldList = Collections.unmodifiableList(new ArrayList(fieldList));
    }

    public void setSourceFields(Set sourceFields) {
        // LinkedHashSet keeps the iteration order of the given set. A null set throws
        // NullPointerException.
        this.sourceFields = Collections.unmodifiableSet(new LinkedHashSet(sourceFields));
    }

    public void setDocumentPairs(Collection documentPairs) {
        // Stored by reference, so the caller's later changes to the collection show through
        // getDocumentPairs.
        this.documentPairs = documentPairs;
    }

    public Collection getDocumentPairs() {
        return documentPairs;
    }

    public void setTargetFields(Set targetFields) {
        this.targetFields = Collections.unmodifiableSet(new LinkedHashSet(targetFields));
    }

    public ComparisonConfig getOwner() {
        return owner;
    }

    /**
     * Null until setFieldList has been called.
     */
    public List getFieldList() {
        return fieldList;
    }

    public Set getSourceFields() {
        return sourceFields;
    }

    public Set getTargetFields() {
        return targetFields;
    }

    public long getComparedCount() {
        return comparedCount;
    }

    public void setComparedCount(long comparedCount) {
        this.comparedCount = comparedCount;
    }

    public long getFailedCount() {
        return failedCount;
    }

    public void setFailedCount(long failedCount) {
        this.failedCount = failedCount;
    }

    public Instant getStartTime() {
        return startTime;
    }

    public void setStartTime(Instant startTime) {
        this.startTime = startTime;
    }

    public Instant getEndTime() {
        return endTime;
    }

    public void setEndTime(Instant endTime) {
        this.endTime = endTime;
    }

    public long getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(long totalCount) {
        this.totalCount = totalCount;
    }

    public long getErrorCount() {
        return errorCount;
    }

    public void setErrorCount(long errorCount) {
        this.errorCount = errorCount;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public long getSkippedCount() {
        return skippedCount;
    }

    public void setSkippedCount(long skippedCount) {
        this.skippedCount = skippedCount;
    }

    public List getHistory() {
        return history;
    }

    public void setHistory(List history) {
        this.history = history;
    }
}
