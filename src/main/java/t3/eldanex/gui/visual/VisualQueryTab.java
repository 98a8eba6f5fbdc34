package t3.eldanex.gui.visual;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.utils.connman.Connection2;
import app.utils.docsview.DocsView;
import app.utils.docsview.DocsViewControllerMongo;
import app.utils.document.DocumentField2;
import app.utils.uuid.DocumentSerializer;
import t3.utils.mongo.json.parser.JsonParser2;
import t3.utils.parsing.JsonParseException;
import t3.utils.properties.AppSettings;
import t3.utils.queries.find.FindQuery;

/**
 * Builds a find query from conditions picked one at a time (a field, an operator, a value in
 * shell notation), shows the filter it makes and runs it on the collection.
 */
public class VisualQueryTab extends Composite {

    private static final String[] OPERATORS = { "$eq", "$ne", "$gt", "$gte", "$lt", "$lte", "$in", "$regex", "$exists" };

    private final Connection2 connection;
    private final String databaseName;
    private final String collectionName;
    private final List<Document> conditions = new ArrayList<>();
    private final Text field;
    private final Combo operator;
    private final Text value;
    private final Text filterText;
    private final Label message;
    private final DocsView results;

    public VisualQueryTab(Composite parent, DocsViewControllerMongo controller, Connection2 connection,
            String databaseName, String collectionName) {
        super(parent, SWT.NONE);
        this.connection = connection;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
        setLayout(new GridLayout(6, false));

        new Label(this, SWT.NONE).setText("Field");
        field = new Text(this, SWT.BORDER);
        field.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        operator = new Combo(this, SWT.READ_ONLY);
        operator.setItems(OPERATORS);
        operator.select(0);
        value = new Text(this, SWT.BORDER);
        value.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        Button add = new Button(this, SWT.PUSH);
        add.setText("Add Condition");
        add.addListener(SWT.Selection, event -> addCondition());
        Button clear = new Button(this, SWT.PUSH);
        clear.setText("Clear");
        clear.addListener(SWT.Selection, event -> {
            conditions.clear();
            showFilter();
        });

        filterText = new Text(this, SWT.BORDER | SWT.READ_ONLY | SWT.MULTI);
        filterText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));
        Button run = new Button(this, SWT.PUSH);
        run.setText("Run");
        run.addListener(SWT.Selection, event -> run());
        message = new Label(this, SWT.NONE);
        message.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 6, 1));

        results = new DocsView(this, null, controller, new DocumentSerializer());
        results.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 6, 1));
        showFilter();
    }

    /** All conditions must hold: one condition is the filter itself, more are joined by $and. */
    public Document getFilter() {
        if (conditions.isEmpty()) {
            return new Document();
        }
        return conditions.size() == 1 ? conditions.get(0) : new Document("$and", new ArrayList<>(conditions));
    }

    private void addCondition() {
        String name = field.getText().trim();
        if (name.isEmpty()) {
            message.setText("Name the field the condition is on.");
            return;
        }
        try {
            DocumentField2 parsed = new JsonParser2().parse(value.getText(), true);
            Object operand = new DocumentSerializer().serializeValue(parsed);
            conditions.add(new Document(name, new Document(operator.getText(), operand)));
            message.setText("");
            showFilter();
        } catch (JsonParseException e) {
            message.setText("The value is not valid: " + e.getMessage());
        }
    }

    private void showFilter() {
        filterText.setText(getFilter().toJson());
        layout(true);
    }

    private void run() {
        FindQuery query = FindQuery.forCollection(connection, databaseName, collectionName).withFilter(getFilter());
        query.setBatchSize(AppSettings.getInstance().getPageSize());
        results.runQuery(connection, query);
    }
}
