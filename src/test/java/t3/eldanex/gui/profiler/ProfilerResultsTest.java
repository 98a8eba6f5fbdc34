package t3.eldanex.gui.profiler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;

import app.utils.connman.Connection3;
import app.utils.document.DocumentField;
import app.utils.uuid.DocumentConverter;
import t3.utils.query.model.AggregateQuery;
import t3.eldanex.gui.queryprofiler.ByteFlags;
import t3.eldanex.gui.queryprofiler.QueryProfilerUtils;
import testsupport.TestMongoServer;

/**
 * The query profiler against the replacement server: the slow operations recorded in
 * system.profile are read, narrowed to the chosen span and grouped by command.
 */
class ProfilerResultsTest {

	private static Document entry(String ns, int millis, Date ts, Document command) {
		return new Document("op", "query").append("ns", ns).append("millis", millis).append("ts", ts)
				.append("command", command).append("execStats", new Document("stage", "COLLSCAN"));
	}

	/**
	 * The server writes system.profile itself, and the in-memory one runs each query well under
	 * 100 ms, so slow entries stand in another collection and the view's pipeline is run there.
	 */
	@Test
	void slowOperationsOfTheLastDayAreGroupedByCommand() {
		try (TestMongoServer s = new TestMongoServer(); MongoClient c = MongoClients.create(s.uri())) {
			Connection3 connection = new Connection3();
			connection.attachClient(c, null);
			Date now = new Date();
			Date twoDaysAgo = new Date(now.getTime() - 48L * 3600 * 1000);
			Document find = new Document("find", "items").append("filter", new Document("n", 1));
			MongoCollection<Document> profile = c.getDatabase("shop").getCollection("profile");
			profile.insertMany(List.of(entry("shop.items", 150, now, find), entry("shop.items", 250, now, find),
					entry("shop.items", 50, now, find), entry("shop.items", 900, twoDaysAgo, find),
					entry("shop.orders", 500, now, new Document("find", "orders"))));

			Shell shell = new Shell(Display.getDefault());
			ProfilerResultsView view = new ProfilerResultsView(shell, connection, (m, e) -> {
			}) {
				@Override
				public boolean handleField(DocumentField field) {
					return false;
				}

				@Override
				public void refresh() {
				}

				@Override
				public void createFilterBar(Composite parent) {
				}
			};
			view.database = "shop";
			view.collections = List.of("items");
			view.createControls();
			AggregateQuery query = view.createQuery();
			assertEquals("system.profile", query.getCollectionName());
			List<Document> groups = profile.aggregate(query.getPipeline()).into(new ArrayList<>());
			shell.dispose();

			assertEquals(1, groups.size(), groups.toString());
			Document group = groups.get(0);
			assertEquals("shop.items", group.get("ns"));
			assertEquals("query", group.get("operationCategory"));
			assertEquals(2, ((Number) group.get("count")).intValue());
			assertEquals(400, ((Number) group.get("sum")).intValue());
			assertEquals("items", ((Document) group.get("generatedCommand")).get("collection"));
		}
	}

	/** Switched on with a filter, the profiler records the matching operations in system.profile. */
	@Test
	void profilingSwitchedOnRecordsTheOperations() {
		try (TestMongoServer s = new TestMongoServer(); MongoClient c = MongoClients.create(s.uri())) {
			Connection3 connection = new Connection3();
			connection.attachClient(c, null);
			c.getDatabase("shop").getCollection("items").insertOne(new Document("n", 1));
			ProfilingService service = new ProfilingService();
			assertFalse(service.getProfilingStatus(connection, "shop").isEnabled());

			assertTrue(service.setProfilingLevel(connection, "shop", new Document("op", "query"), true).isEnabled());
			c.getDatabase("shop").getCollection("items").find(new Document("n", 1)).first();
			c.getDatabase("shop").getCollection("items").insertOne(new Document("n", 2));
			List<Document> recorded = c.getDatabase("shop").getCollection("system.profile").find().into(new ArrayList<>());
			assertEquals(1, recorded.size(), recorded.toString());
			assertEquals("shop.items", recorded.get(0).get("ns"));
			assertEquals(new Document("n", 1), ((Document) recorded.get(0).get("command")).get("filter"));

			assertFalse(service.setProfilingLevel(connection, "shop", null, false).isEnabled());
		}
	}

	/** Only finds and aggregates count as slow operations; a slow insert is not listed. */
	@Test
	void slowQueryFilterKeepsFindsAndAggregatesOnly() {
		try (TestMongoServer s = new TestMongoServer(); MongoClient c = MongoClients.create(s.uri())) {
			MongoCollection<Document> profile = c.getDatabase("shop").getCollection("profile");
			Date now = new Date();
			profile.insertMany(List.of(entry("shop.items", 150, now, new Document("find", "items")),
					entry("shop.items", 300, now, new Document("aggregate", "items")).append("op", "command"),
					entry("shop.items", 500, now, new Document("insert", "items")).append("op", "insert")));
			List<Document> slow = profile.find(QueryProfilerUtils.getSlowQueryFilter()).into(new ArrayList<>());
			assertEquals(List.of(150, 300), slow.stream().map(d -> d.get("millis")).toList(), slow.toString());
		}
	}

	/** A group of entries without execStats (a command the server kept no plan of) opens a plan-less explain. */
	@Test
	void aGroupWithoutExecStatsGivesAnExplainWithoutPlan() {
		DocumentField row = DocumentConverter.toRootField(new Document("ns", "shop.items")
				.append("generatedCommand", new Document("collection", "items")).append("execStats", null));
		Document planner = (Document) QueryProfilerUtils.buildExplainDocument("shop", row).get("queryPlanner");
		assertEquals("shop.items", planner.get("namespace"));
		assertNull(planner.get("winningPlan"));
	}

	/** Without a signed-in user (no access control) the user may read and change profiling. */
	@Test
	void userOfServerWithoutAccessControlMayChangeProfiling() {
		try (TestMongoServer s = new TestMongoServer(); MongoClient c = MongoClients.create(s.uri())) {
			Connection3 connection = new Connection3();
			connection.attachClient(c, null);
			assertEquals(ByteFlags.BIT_SIX, new ProfilingService().getPermissionFlags(connection, "shop"));
		}
	}
}
