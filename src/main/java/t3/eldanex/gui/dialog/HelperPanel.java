package t3.eldanex.gui.dialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;

import t3.eldanex.gui.chat.ConnectionInfo;
import t3.eldanex.gui.chat.SourceContext;
import t3.eldanex.gui.chat.SourceInfo;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;

/**
 * The prompt part of the AI helper: the text the user asks with, and the source data (the
 * collections in use and their selected fields) sent along with it. The link opens the field
 * selection; the choice made there is kept per collection, so coming back to a collection keeps
 * its fields. Ctrl+Enter (Cmd+Enter on macOS) sends the prompt.
 */
public class HelperPanel extends Composite {

	/** The sources the prompt is sent with. */
	SourceContext activeSource = new SourceContext(new ArrayList<>());
	/** The last confirmed field selection of each collection. */
	final Map<ConnectionInfo, SourceInfo> sourcesByConnection = new HashMap<>();

	private final Consumer<String> onSubmit;
	private final Text promptText;
	private final Link sourceLink;
	private final Text sourceText;

	/**
	 * @param onSubmit receives the prompt text followed by the source data
	 */
	public HelperPanel(Composite parent, Consumer<String> onSubmit) {
		super(parent, SWT.NONE);
		this.onSubmit = onSubmit;
		setLayout(LayoutBuilder.create().build());

		promptText = new Text(this, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
		promptText.setMessage("Ask for a query, Ctrl+Enter to send");
		promptText.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, true).setSizeHint(SWT.DEFAULT, 60).build());
		promptText.addKeyListener(new KeyForwarder(this));

		sourceLink = new Link(this, SWT.NONE);
		sourceLink.setText("Source data (<a>edit fields</a>)");
		sourceLink.addSelectionListener(new ReviewSelectionAdapter(this));

		sourceText = new Text(this, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.READ_ONLY | SWT.BORDER);
		sourceText.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, true).setSizeHint(SWT.DEFAULT, 80).build());
		refreshPrompt();
	}

	/**
	 * Uses the given sources from now on; a collection whose fields were chosen before keeps
	 * that choice.
	 */
	public void setSources(List<SourceInfo> sources) {
		List<SourceInfo> used = new ArrayList<>();
		for (SourceInfo source : sources) {
			used.add(sourcesByConnection.getOrDefault(source.getConnection(), source));
		}
		activeSource = new SourceContext(used);
		refreshPrompt();
	}

	/** Shows the source data of the active sources; the link works only when there are some. */
	void refreshPrompt() {
		sourceText.setText(activeSource.getPromptWithSource().strip());
		sourceLink.setEnabled(!activeSource.getSourceInfos().isEmpty());
		layout(true, true);
	}

	/** Opens the field selection on a copy, so cancelling leaves the active sources as they are. */
	void handleSelection() {
		SourceContext edited = activeSource.copy();
		new ConfirmSourceFieldsDialog(this, getShell(), edited, null, edited).open();
	}

	void handleKeyPressed(KeyEvent e) {
		if ((e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) && (e.stateMask & SWT.MOD1) != 0) {
			e.doit = false;
			String prompt = promptText.getText().strip();
			if (!prompt.isEmpty()) {
				onSubmit.accept(prompt + activeSource.getPromptWithSource());
			}
		}
	}
}
