/*
 * Supplies the text, tooltip and colour for rows of the masking tree. Field rows list the
 * descriptions of their actions' field types, joined by commas and passed through abbreviate with
 * a limit of 50. The tooltip lists the same descriptions one per line with no shortening. Tab and
 * virtual rows show nothing, and any other element falls back to the base provider. The foreground
 * colour is chosen by the tree's highlight function.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.stream.Collectors;

import org.eclipse.swt.graphics.Color;

import t3.ui.FeatureFlags;
import app.utils.docsview.DocsViewLabelProvider;
import app.utils.document.FieldType;
import t3.utils.sqlexport.model.MongoType;

/**
 * Provides the comma separated type descriptions of the actions of a masking field.
 *
 */
class FieldLabelProvider extends DocsViewLabelProvider {

    final MaskingTreeComposite tree;

    FieldLabelProvider(final MaskingTreeComposite tree) {
        super();
        this.tree = tree;
    }

    @Override
    public String getText(final Object element) {
        // Tab rows stay blank in this column.
        if (element instanceof MaskingTab) {
            return "";
        }
        if (element instanceof MaskingField) {
            // Example: two actions whose type descriptions are A and B give "A, B"; a field with
            // no actions gives an empty string.
            final String types = ((MaskingField) element).getActions().stream()
                .map(MappingAction::getMongoType)
                .map(MongoType::getFieldType)
                .map(FieldType::getDescription)
                .collect(Collectors.joining(", "));
            return FeatureFlags.abbreviate(types, 50);
        }
        else if(element instanceof VirtualNode) {
            return "";
        }
        return super.getText(element);
    }

    @Override
    public Color getForeground(final Object element) {
        // The base provider's colour is passed to the highlight function as the fallback, so that
        // function decides whether to keep it or replace it.
        return (Color) this.tree.highlightColorFunction.apply(element, super.getForeground(element));
    }

    /**
     * Shows the full text if it is too long for the column.
     */
    @Override
    public String getToolTipText(final Object element) {
        if (element instanceof MaskingField) {
            return ((MaskingField) element).getActions().stream()
                .map(MappingAction::getMongoType)
                .map(MongoType::getFieldType)
                .map(FieldType::getDescription)
                .collect(Collectors.joining(System.lineSeparator()));
        }
        else if(element instanceof VirtualNode) {
            return "";
        }
        return super.getToolTipText(element);
    }

}
