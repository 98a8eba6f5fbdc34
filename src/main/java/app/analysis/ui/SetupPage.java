package app.analysis.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

import t3.analysis.AnalysisMode;
import t3.analysis.AnalysisSource;

/**
 * The first page of an analysis tab: which documents to analyse (query, sort, all, first, last
 * or random ones and how many) and whether array elements are kept apart by index.
 */
class SetupPage extends Composite {

	/** Labels of the modes, in the order of {@link AnalysisMode}. */
	private static final String[] MODE_LABELS = { "All documents", "First documents", "Last documents",
			"Random documents" };
	static final int DEFAULT_LIMIT = 1000;

	private final Text queryText;
	private final Text sortText;
	private final Combo modeCombo;
	private final Spinner limitSpinner;
	private final Button flatButton;

	static SetupPage create(AnalysisTab tab, AnalysisSource source) {
		return new SetupPage(tab.pageStack, source);
	}

	SetupPage(Composite parent, AnalysisSource source) {
		super(parent, SWT.NONE);
		setLayout(new GridLayout(2, false));

		queryText = createText("Query:", source.getQuery().orElse("{}"));
		sortText = createText("Sort:", source.getSortText() == null ? "{}" : source.getSortText());

		new Label(this, SWT.NONE).setText("Documents:");
		final Composite modeRow = new Composite(this, SWT.NONE);
		final GridLayout rowLayout = new GridLayout(2, false);
		rowLayout.marginWidth = 0;
		rowLayout.marginHeight = 0;
		modeRow.setLayout(rowLayout);
		modeCombo = new Combo(modeRow, SWT.READ_ONLY);
		modeCombo.setItems(MODE_LABELS);
		modeCombo.select(AnalysisMode.RANDOM_DOCS.ordinal());
		limitSpinner = new Spinner(modeRow, SWT.BORDER);
		limitSpinner.setValues(DEFAULT_LIMIT, 1, Integer.MAX_VALUE, 0, 100, 1000);
		// The count means nothing when every document is read.
		modeCombo.addListener(SWT.Selection, e -> limitSpinner.setEnabled(getMode() != AnalysisMode.ALL_DOCS));

		new Label(this, SWT.NONE);
		flatButton = new Button(this, SWT.CHECK);
		flatButton.setText("Merge array elements (do not analyse them by index)");
		flatButton.setSelection(true);
	}

	private Text createText(String label, String value) {
		new Label(this, SWT.NONE).setText(label);
		final Text text = new Text(this, SWT.BORDER);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		text.setText(value);
		return text;
	}

	AnalysisMode getMode() {
		return AnalysisMode.values()[Math.max(0, modeCombo.getSelectionIndex())];
	}

	int getLimit() {
		return limitSpinner.getSelection();
	}

	String getQuery() {
		return queryText.getText();
	}

	String getSort() {
		return sortText.getText();
	}

	boolean isFlatArrays() {
		return flatButton.getSelection();
	}
}
