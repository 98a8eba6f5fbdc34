package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.stream.Collectors;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

import t3.ui.FeatureFlags;

/**
 * The "Data Masking Techniques" column of the mapping tree: the method each type of a field is
 * masked with, shortened in the column and in full in the tooltip.
 */
class ComparisonSorter extends ColumnLabelProvider {

    final MaskingTreeComposite tree;

    ComparisonSorter(MaskingTreeComposite tree) {
        this.tree = tree;
    }

    @Override
    public String getText(Object element) {
        if (element instanceof MaskingField) {
            return FeatureFlags.abbreviate(describe((MaskingField) element, ", "), 60);
        }
        return "";
    }

    @Override
    public String getToolTipText(Object element) {
        if (element instanceof MaskingField) {
            return describe((MaskingField) element, System.lineSeparator());
        }
        return null;
    }

    /** "Type: method" for each masked type; "Not masked" when no type is masked. */
    private static String describe(MaskingField field, String separator) {
        if (!field.isMasked()) {
            return MaskingMethod.NOT_MASKED.toString();
        }
        return field.getMappingActions().stream()
                .filter(action -> action.getMaskingMethod() != MaskingMethod.NOT_MASKED)
                .map(action -> action.getMongoType().getFieldType().getDescription() + ": " + action.getMaskingMethod())
                .collect(Collectors.joining(separator));
    }

    @Override
    public Color getForeground(Object element) {
        return (Color) tree.highlightColorFunction.apply(element, super.getForeground(element));
    }
}
