package app.utils.docsview;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

import app.utils.document.DocumentField;
import t3.utils.EvaluationContext;

/**
 * A documents view over a list it holds in full but shows a page at a time: the pager in the
 * toolbar names the first document of the page, and its button loads the page that holds it.
 */
public abstract class DialogPanel extends DocsView {

    /** The number of documents on a page. */
    protected int pageSize;
    protected final Pager pager;
    private List<DocumentField> allDocuments = new ArrayList<>();

    protected DialogPanel(Composite parent, DocsViewType type, DocsViewControllerMongo controller,
            EvaluationContext formatter, int pageSize) {
        super(parent, type, controller, formatter);
        this.pageSize = Math.max(1, pageSize);
        pager = new Pager(toolBarComposite, this);
    }

    /** Keeps all documents and shows the first page of them. */
    @Override
    public void setDocumentList(List<? extends DocumentField> list) {
        allDocuments = new ArrayList<>(list);
        pager.setTotal(allDocuments.size());
        loadPage(0, pageSize);
    }

    /** Shows count documents from the offset on. */
    public void loadPage(int offset, int count) {
        int from = Math.min(Math.max(0, offset), allDocuments.size());
        int to = Math.min(allDocuments.size(), from + Math.max(0, count));
        pager.setOffset(from);
        super.setDocumentList(allDocuments.subList(from, to));
    }

    /** The documents of every page. */
    public List<DocumentField> getAllDocuments() {
        return allDocuments;
    }

    /** Loads the page the pager points into again. */
    public void performAction() {
        loadPage(pager.getOffset() / pageSize * pageSize, pageSize);
    }

    /** The offset of the first document shown, with the button that loads its page. */
    public static final class Pager extends Composite {

        private final Spinner offset;
        private final Label total;

        Pager(Composite parent, DialogPanel owner) {
            super(parent, SWT.NONE);
            setLayout(new GridLayout(3, false));
            setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
            offset = new Spinner(this, SWT.BORDER);
            offset.setMinimum(0);
            total = new Label(this, SWT.NONE);
            Button load = new Button(this, SWT.PUSH);
            load.setText("Load");
            load.addSelectionListener(new PageSelectionListener(owner));
        }

        public int getOffset() {
            return offset.getSelection();
        }

        void setOffset(int value) {
            offset.setSelection(value);
        }

        void setTotal(int count) {
            offset.setMaximum(Math.max(0, count - 1));
            total.setText("of " + count);
            layout(true);
        }
    }
}
