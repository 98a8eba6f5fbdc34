package t3.utils.query.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.bson.BsonDocument;
import org.junit.jupiter.api.Test;

import com.mongodb.ConnectionString;
import com.mongodb.ExplainVerbosity;
import com.mongodb.MongoClientSettings;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.event.CommandListener;
import com.mongodb.event.CommandStartedEvent;

import app.utils.connman.Connection2;
import t3.utils.query.core.PagedQuery;
import t3.utils.sql.parser.SqlScript;
import testsupport.TestMongoServer;

/** The SQL tab's explain of a GROUP BY asks the server to explain the aggregation, not a find. */
class AggregateExplainTest {

    @Test
    void aGroupByExplainsItsPipeline() throws Exception {
        List<BsonDocument> sent = new ArrayList<>();
        CommandListener listener = new CommandListener() {
            @Override
            public void commandStarted(CommandStartedEvent event) {
                if (event.getCommandName().equals("explain")) {
                    sent.add(event.getCommand().clone());
                }
            }
        };
        try (TestMongoServer server = new TestMongoServer(); MongoClient client = MongoClients.create(MongoClientSettings.builder()
                .applyConnectionString(new ConnectionString(server.uri())).addCommandListener(listener).build())) {
            Connection2 connection = new Connection2() {
            };
            connection.attachClient(client, null);
            PagedQuery query = SqlScript.parse("select city, count(*) from orders group by city").statementAt(0)
                    .toQuery(connection, "shop");
            try {
                query.explain(ExplainVerbosity.QUERY_PLANNER);
            } catch (RuntimeException answeredWithoutPlan) {
                // the replacement server may not explain; the command sent is what counts here
            }
        }
        assertEquals(1, sent.size());
        BsonDocument explained = sent.get(0).getDocument("explain");
        assertEquals("orders", explained.getString("aggregate").getValue());
        assertTrue(explained.getArray("pipeline").stream().anyMatch(stage -> stage.asDocument().containsKey("$group")),
                () -> "no $group stage in " + explained.toJson());
    }
}
