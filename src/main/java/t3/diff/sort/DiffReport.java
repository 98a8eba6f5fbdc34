package t3.diff.sort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.evnorio.ComparisonSettings;
import app.utils.document.DiffKind;
import t3.compare.result.entry.DiffEntry;

/**
 * The rows of a finished comparison, split by kind and in the order the differences view pages
 * through them: differing documents first, then source-only, then target-only, each by _id.
 */
public class DiffReport {

    private final ComparisonSettings source;
    private List<DiffEntry> differingRows = Collections.emptyList();
    private List<DiffEntry> sourceOnlyRows = Collections.emptyList();
    private List<DiffEntry> targetOnlyRows = Collections.emptyList();
    private List<DiffEntry> sortedRows = Collections.emptyList();

    public DiffReport(ComparisonSettings source) {
        this.source = source;
    }

    public ComparisonSettings getSource() {
        return source;
    }

    /** Sorts the comparison's rows again; the lists are empty until the first call. */
    public void refresh() {
        List<DiffEntry> differing = new ArrayList<>();
        List<DiffEntry> sourceOnly = new ArrayList<>();
        List<DiffEntry> targetOnly = new ArrayList<>();
        List<?> rows = source.getFieldList() == null ? Collections.emptyList() : source.getFieldList();
        for (Object row : rows) {
            DiffEntry entry = (DiffEntry) row;
            if (entry.getDiffKind() == DiffKind.SOURCE_ONLY) {
                sourceOnly.add(entry);
            } else if (entry.getDiffKind() == DiffKind.TARGET_ONLY) {
                targetOnly.add(entry);
            } else if (entry.getDiffKind() != DiffKind.IDENTICAL) {
                differing.add(entry);
            }
        }
        Comparator<DiffEntry> byId = Comparator.comparing(entry -> String.valueOf(entry.getId()));
        differing.sort(byId);
        sourceOnly.sort(byId);
        targetOnly.sort(byId);
        List<DiffEntry> sorted = new ArrayList<>(differing);
        sorted.addAll(sourceOnly);
        sorted.addAll(targetOnly);
        this.differingRows = differing;
        this.sourceOnlyRows = sourceOnly;
        this.targetOnlyRows = targetOnly;
        this.sortedRows = sorted;
    }

    public List<DiffEntry> getDifferingRows() {
        return differingRows;
    }

    public List<DiffEntry> getSourceOnlyRows() {
        return sourceOnlyRows;
    }

    public List<DiffEntry> getTargetOnlyRows() {
        return targetOnlyRows;
    }

    public List<DiffEntry> getSortedRows() {
        return sortedRows;
    }
}
