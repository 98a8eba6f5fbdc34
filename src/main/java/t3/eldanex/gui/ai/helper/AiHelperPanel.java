package t3.eldanex.gui.ai.helper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import app.utils.connman.Connection2;
import t3.eldanex.gui.aihelper.AiHelperTheme;
import t3.eldanex.gui.aihelper.AiHelperUtils;
import t3.eldanex.gui.chat.ChatEntry;
import t3.eldanex.gui.chat.ChatMessageBuilder;
import t3.eldanex.gui.chat.ConnectionInfo;
import t3.eldanex.gui.chat.SourceContext;
import t3.eldanex.gui.chat.SourceInfo;
import t3.eldanex.gui.markdown.render.MarkdownRenderer;
import t3.eldanex.gui.scriptutil.FocusListenerUtils;
import t3.utils.ClipboardUtil;
import t3.utils.export.source.CollectionSource;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.properties.AppSettings;
import t3.utils.swt.WidgetUtils;

/**
 * The AI helper beside an editor: the user describes a query in words, the AI service of the
 * settings writes it (with the current database and collection in the prompt), and the answer is
 * shown as rendered markdown; each code block in it can be copied or inserted into the editor. The
 * panel can be widened over the editor (expand) and closed.
 */
public class AiHelperPanel extends Composite {

    private final Consumer<String> applyQuery;
    private final Runnable closeAction;
    private final Object tab;
    private final List<ChatEntry> chat = new ArrayList<>();

    private final Label contextLabel;
    private final Text modelText;
    private final Text questionText;
    private final Button askButton;
    private final ScrolledComposite answerScroll;
    private final Composite answerArea;
    private final MarkdownRenderer renderer;
    private final Button expandButton;

    private Connection2 connection;
    private String databaseName;
    private String collectionName;
    private boolean expanded;

    protected AiHelperPanel(Composite parent, Consumer<String> applyQuery, Runnable closeAction, Object tab) {
        super(parent, SWT.NONE);
        this.applyQuery = applyQuery;
        this.closeAction = closeAction;
        this.tab = tab;
        setLayout(new GridLayout(3, false));

        final Label title = new Label(this, SWT.NONE);
        title.setText(AiHelperUtils.getPanelTitle(tab));
        title.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        expandButton = new Button(this, SWT.PUSH);
        expandButton.setText("Expand");
        expandButton.addListener(SWT.Selection, e -> setExpanded(!expanded));
        final Button closeButton = new Button(this, SWT.PUSH);
        closeButton.setText("Close");
        closeButton.addListener(SWT.Selection, e -> closeAction.run());

        contextLabel = new Label(this, SWT.WRAP);
        contextLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));

        modelText = new Text(this, SWT.BORDER);
        modelText.setMessage("Model (OpenAI and Claude)");
        modelText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));

        questionText = new Text(this, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
        questionText.setMessage("Describe the query, e.g. \"orders of the last week over 100\"");
        final GridData questionData = new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1);
        questionData.heightHint = 60;
        questionText.setLayoutData(questionData);

        askButton = new Button(this, SWT.PUSH);
        askButton.setText("Ask");
        askButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false, 3, 1));
        askButton.addListener(SWT.Selection, e -> ask());

        answerScroll = new ScrolledComposite(this, SWT.BORDER | SWT.V_SCROLL);
        answerScroll.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
        answerScroll.setExpandHorizontal(true);
        answerScroll.setExpandVertical(true);
        answerArea = new Composite(answerScroll, SWT.NONE);
        answerArea.setLayout(new GridLayout(1, false));
        answerScroll.setContent(answerArea);
        answerScroll.addListener(SWT.Resize, e -> fitAnswer());
        renderer = MarkdownRenderer.create(answerArea).setReviewListener(this::renderCode).build();
        refresh();
    }

    public static AiHelperPanel create(Composite parent, Consumer<String> applyQuery, Runnable closeAction, Object tab) {
        return new AiHelperPanel(parent, applyQuery, closeAction, tab);
    }

    /** The connection, database and collection the queries are written for. */
    public void setContext(Connection2 connection, String databaseName, String collectionName) {
        this.connection = connection;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
    }

    /** Shows the current context and whether the AI service is set up. */
    public void refresh() {
        if (isDisposed()) {
            return;
        }
        final boolean available = AiHelperUtils.isAiAvailable();
        if (!available) {
            contextLabel.setText("Choose an AI service and enter its key in the AI helper preferences.");
        } else if (StringUtils.isNotEmpty(collectionName)) {
            contextLabel.setText(String.format("Writing queries for %s.%s", databaseName, collectionName));
        } else {
            contextLabel.setText(StringUtils.isEmpty(databaseName) ? "Writing queries" : "Writing queries for " + databaseName);
        }
        askButton.setEnabled(available);
        expandButton.setText(expanded ? "Collapse" : "Expand");
        layout(true, true);
    }

    public boolean isExpanded() {
        return expanded;
    }

    /** Widens the panel over the editor. */
    public void expand() {
        setExpanded(true);
    }

    private void setExpanded(boolean expanded) {
        this.expanded = expanded;
        final Object data = getLayoutData();
        if (data instanceof GridData) {
            ((GridData) data).grabExcessHorizontalSpace = expanded;
        }
        refresh();
        getParent().layout(true, true);
    }

    /** The prompt: the helper's instructions, then the question with the collection it is about. */
    ChatMessageBuilder buildPrompt(String question) {
        String context = "";
        if (StringUtils.isNotEmpty(collectionName)) {
            final ConnectionInfo info = new ConnectionInfo(connection == null ? null : connection.getId(),
                    connection == null ? "" : connection.getName(), databaseName, collectionName);
            context = new SourceContext(List.of(new SourceInfo(info, List.of()))).getPromptWithSource();
        }
        return new ChatMessageBuilder()
                .addSystemMessage(AiHelperUtils.getSystemPrompt(tab == null ? null : tab.getClass()))
                .addUserMessage(question + context);
    }

    private void ask() {
        final String question = questionText.getText().trim();
        if (question.isEmpty()) {
            return;
        }
        final String model = modelText.getText().trim();
        if (!model.isEmpty()) {
            AppSettings.getInstance().setAiModel(model);
        }
        final ChatMessageBuilder prompt = buildPrompt(question);
        chat.add(new ChatEntry(question, true));
        askButton.setEnabled(false);
        showMarkdown("*Asking " + AppSettings.getInstance().getAiProvider().getDisplayName() + "\u2026*");
        CompletableFuture.supplyAsync(() -> AiProviderClient.complete(prompt))
                .whenComplete((answer, error) -> WidgetUtils.runAsync(this, () -> showAnswer(answer, error)));
    }

    void showAnswer(String answer, Throwable error) {
        if (isDisposed()) {
            return;
        }
        askButton.setEnabled(true);
        if (error != null) {
            final Throwable cause = error.getCause() == null ? error : error.getCause();
            Logger.warn(cause, "The AI service did not answer");
            showMarkdown("");
            MessageDialogs.showError(getShell(), "AI Helper", "The AI service did not answer: " + cause.getMessage());
            return;
        }
        chat.add(new ChatEntry(answer, false));
        showMarkdown(answer);
        refresh();
    }

    /** Renders the text in place of the answer shown. */
    private void showMarkdown(String markdown) {
        for (Control child : answerArea.getChildren()) {
            child.dispose();
        }
        renderer.render(answerArea, markdown);
        // Text selected in one block is let go when another gets the focus, so one selection shows.
        FocusListenerUtils.addFocusListenerRecursively(answerArea, FocusListener.focusLostAdapter(e -> {
            if (e.widget instanceof StyledText) {
                ((StyledText) e.widget).setSelection(((StyledText) e.widget).getCaretOffset());
            }
        }));
        fitAnswer();
    }

    /** Wraps the rendered answer at the width shown, scrolling down what does not fit. */
    private void fitAnswer() {
        final int width = answerScroll.getClientArea().width;
        answerScroll.setMinSize(answerArea.computeSize(width > 0 ? width : SWT.DEFAULT, SWT.DEFAULT));
        answerArea.layout(true, true);
    }

    /** A code block of the answer: its code as written, to copy or to insert into the editor as a query. */
    private void renderCode(Composite parent, String code) {
        final Composite block = new Composite(parent, SWT.NONE);
        block.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        block.setLayout(new GridLayout(2, false));
        final StyledText text = new StyledText(block, SWT.WRAP | SWT.READ_ONLY);
        text.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
        text.setFont(JFaceResources.getTextFont());
        text.setBackground(AiHelperTheme.CODE_BACKGROUND);
        text.setMargins(6, 4, 6, 4);
        text.setText(code);
        final Button copy = new Button(block, SWT.PUSH);
        copy.setText("Copy");
        copy.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
        copy.addListener(SWT.Selection, e -> ClipboardUtil.copyToClipboard(code));
        final Button insert = new Button(block, SWT.PUSH);
        insert.setText("Insert");
        insert.addListener(SWT.Selection, e -> {
            final List<CollectionSource> collections = new ArrayList<>();
            if (StringUtils.isNotEmpty(collectionName)) {
                collections.add(new CollectionSource(connection == null ? null : connection.getId(), databaseName, collectionName));
            }
            applyQuery.accept(AiHelperUtils.formatGeneratedQuery(code, collections, databaseName, tab));
        });
    }
}
