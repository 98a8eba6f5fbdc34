package t3.utils.swt;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.StyledString;

/**
 * Base of the column label providers that return styled text. It can sit on a column directly
 * (the plain text is the styled text's string) or inside a DelegatingStyledCellLabelProvider,
 * which also takes its colours.
 */
public abstract class StyledLabelProvider extends ColumnLabelProvider implements IStyledLabelProvider {

    @Override
    public abstract StyledString getStyledText(Object element);

    @Override
    public String getText(Object element) {
        return getStyledText(element).getString();
    }
}
