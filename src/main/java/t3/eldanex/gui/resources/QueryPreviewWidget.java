package t3.eldanex.gui.resources;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.recent.Bookmark;
import t3.utils.swt.GridDataBuilder;

/**
 * Shows the text of a saved query, read-only, so it can be looked at before it is accepted or
 * opened.
 */
public class QueryPreviewWidget {

    private final StyledText text;

    public QueryPreviewWidget(Composite parent, int style) {
        text = new StyledText(parent, style | SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
        text.setFont(JFaceResources.getTextFont());
        text.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, true).build());
    }

    public void setBookmark(Bookmark bookmark) {
        String query = bookmark == null ? null : bookmark.getText();
        text.setText(query == null ? "" : query);
    }
}
