/*
 * Builds the MongoDB queries and documents the query profiler needs. Query templates are read from
 * class-path text files on first use and kept in static fields. They are parsed into aggregation
 * pipelines, with a separate pipeline key for servers older than 3.6. From one slow-operation row,
 * the methods build $match stages that find repeats of the same profiled operation (by queryHash
 * or by command fields), an explain document, and a find or aggregate query that can be run again.
 * The remaining helpers parse the profiling status, log usage events and build a bold text style.
 */
package t3.eldanex.gui.queryprofiler;

import com.mongodb.AggregationOptions;
import com.mongodb.client.model.Collation;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.bson.BsonRegularExpression;
import org.bson.BsonValue;
import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;

import t3.eldanex.gui.profiler.model.ProfilerError;
import t3.eldanex.gui.profiler.model.ProfilerSettings;
import t3.eldanex.gui.profiler.model.ProfilingException;
import t3.eldanex.gui.profiler.model.ProfilingStatus;
import t3.utils.BsonConversions;
import t3.utils.CollationException;
import t3.utils.DoubleMath;
import t3.utils.query.model.AggregateQuery;
import t3.utils.query.model.FindQuery;
import t3.utils.query.model.PagedQuery;
import t3.utils.analytics.UsageTracker;
import t3.utils.properties.AppSettings;
import t3.utils.expression.FilterBuilder;
import t3.utils.parsing.JsonParseException;
import app.utils.connman.Connection2;
import t3.utils.connman.version.ServerVersion;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.document.FieldList;
import app.utils.uuid.DocumentConverter;
import t3.utils.mongo.json.parser.JsonParser2;

public class QueryProfilerUtils {

  /**
   * Each cache is null until its getter first runs. A missing resource is read as "" and stored,
   * so later calls return "" and never read the resource again.
   */
  private static String groupByQueryCache = null;
  private static String groupByQueryHashCache = null;
  private static String fetchByQueryHashCache = null;
  private static String fetchAggregateByQueryCache = null;
  private static String fetchFindQueryByQueryCache = null;
  public static final int DEFAULT_PAGE_SIZE = 1000;

  public static String getGroupByQuery() {
    if (groupByQueryCache == null) {
      groupByQueryCache = readResourceText("/t3/eldanex/queryprofiler/group_by_query.txt");
    }
    return groupByQueryCache;
  }

  public static String getGroupByQueryHash() {
    if (groupByQueryHashCache == null) {
      groupByQueryHashCache =
          readResourceText("/t3/eldanex/queryprofiler/group_by_query_hash.txt");
    }
    return groupByQueryHashCache;
  }

  public static String getFetchAggregateByQuery() {
    if (fetchAggregateByQueryCache == null) {
      fetchAggregateByQueryCache = readResourceText("/t3/eldanex/queryprofiler/fetch_aggregate_by_query.txt");
    }
    return fetchAggregateByQueryCache;
  }

  public static String getFetchFindQueryByQuery() {
    if (fetchFindQueryByQueryCache == null) {
      fetchFindQueryByQueryCache = readResourceText("/t3/eldanex/queryprofiler/fetch_find_query_by_query.txt");
    }
    return fetchFindQueryByQueryCache;
  }

  /**
   * The returned text is used as a String.format pattern in buildQueryHashStages, with the row's
   * queryHash as the only argument.
   */
  public static String getFetchByQueryHash() {
    if (fetchByQueryHashCache == null) {
      fetchByQueryHashCache = readResourceText("/t3/eldanex/queryprofiler/fetch_by_query_hash.txt");
    }
    return fetchByQueryHashCache;
  }

  /**
   * If parsing fails, the stack trace is printed and an empty Document is returned instead of an
   * exception, so callers such as getPipeline just find no pipeline key.
   */
  public static Document parseJsonDocument(String doc) {
    JsonParser2 parser = new JsonParser2();
    try {
      // The parsed top-level value is cast to FieldList, so the input must be a JSON object, not
      // an array or a scalar.
      return DocumentConverter.toDocument((FieldList) parser.parse(doc, false));
    } catch (JsonParseException e) {
      e.printStackTrace();
    }

    return new Document();
  }

  /**
   * Returns "" for a blank path, for a resource that is not on the class path, and when reading
   * throws an IOException before the text is assigned.
   */
  public static String readResourceText(String resourcePath) {
    if (StringUtils.isBlank(resourcePath)) {
      return "";
    }

    String result = "";
    // The leading slash makes the paths absolute, so they resolve from the root of the class path.
    try (InputStream is = QueryProfilerUtils.class.getResourceAsStream(resourcePath)) {
      if (is != null) {
        result = IOUtils.toString(is, Charset.forName("UTF-8"));
        // Removing carriage returns turns CRLF line endings into LF, so the cached templates look
        // the same whatever line endings the resource files were saved with.
        result = result.replace("\r", "");
      }
    } catch (IOException e) {
    }

    return result;
  }

  /**
   * Produces {queryPlanner: {winningPlan, namespace}, executionStats}, with the namespace built as
   * db + "." + collection. For example, db "shop" and collection "orders" give "shop.orders". A
   * null row returns an empty Document.
   */
  public static Document buildExplainDocument(String db, DocumentField row) {
    Document explainDocument = new Document();
    if (null == row) {
      return explainDocument;
    }

    // Both winningPlan and executionStats are built from the same execution-stats field, left
    // out where the row has none (an entry without execStats). A row without a generated command
    // holding a collection yields an empty Document.
    Object stats = row.getField(SlowOperationColumn.EXECUTION_STATS.getFieldName());
    Document plan = stats instanceof FieldList ? DocumentConverter.toDocument((FieldList) stats) : null;
    // The generated command is checked for null before it is cast, and its "collection" child must
    // also exist before the namespace is read.
    if (null != row.getField(SlowOperationColumn.GENERATED_COMMAND.getFieldName()) && null != ((FieldList) row.getField(
        SlowOperationColumn.GENERATED_COMMAND.getFieldName())).getField("collection")) {
      String ns =
          db + "." + ((FieldList) row.getField(SlowOperationColumn.GENERATED_COMMAND.getFieldName())).getField("collection").getValue();
      explainDocument.append("queryPlanner", new Document().append("winningPlan", plan).append(
          "namespace", ns)).append("executionStats", plan);
    }

    return explainDocument;
  }

  /**
   * A null serverVersion is treated as 3.6 or newer. When the template has no legacy key, it falls
   * back to "pipeline". If "pipeline" is missing too, Document.getList returns null, so callers
   * can get null as well as a list.
   */
  public static List getPipeline(ServerVersion serverVersion, String queryTemplate) {
    String pipelineKey = "pipeline";
    // Servers older than 3.6 use a separate pipeline from the template when it has one
    if (null != serverVersion && serverVersion.isLowerThan(ServerVersion.of(3, 6))) {
      pipelineKey = "pipelineForLowerVersionsOfMongoDB";
    }

    Document doc = parseJsonDocument(queryTemplate);
    if (null != doc && doc.containsKey(pipelineKey)) {
      return doc.getList(pipelineKey, Document.class);
    } else if (null != doc) {
      return doc.getList("pipeline", Document.class);
    }

    return Collections.emptyList();
  }

  /**
   * Sorts by ts descending, so the newest profile entries come first.
   */
  public static Document getSortByTimestamp() {
    return new Document().append("$sort", new Document().append("ts", -1));
  }

  /**
   * Matches entries that are find queries or aggregations (any of the four $or branches), whose
   * namespace does not contain "system.profile", and which took more than 100 ms. For example, op
   * "query" on "shop.orders" with millis 150 matches, while millis exactly 100 does not, because
   * the test is $gt.
   */
  public static Document getSlowQueryFilter() {
    Document slowQuery = new Document();

    slowQuery.append("$and", Arrays.asList(new Document().append("$or", Arrays.asList(
        new Document().append("op" , new Document().append("$eq", "query")),
        new Document().append("originatingCommand.find", new Document().append("$exists", true)),
        new Document().append("command.aggregate", new Document().append("$exists", true)),
        new Document().append("originatingCommand.aggregate", new Document().append("$exists", true)))), new Document()
        .append("ns", new Document().append("$not", new BsonRegularExpression(".*system\\.profile"))),
        new Document().append("millis", new Document().append("$gt", 100))));

    return slowQuery;
  }

  /**
   * When projectCollection is the "All collections" label, collections must be non-null, and each
   * name is prefixed with projectDb. For example, "shop" with [a, b] gives ns $in ["shop.a",
   * "shop.b"]. An empty list gives $in [], which matches nothing. A null projectCollection returns
   * null, so callers must check for it.
   */
  public static Document buildNamespaceMatch(List collections, String projectDb, String projectCollection) {
    if (null != projectCollection && "All collections".equals(projectCollection)) {
      List nsList = new ArrayList();
      for (Iterator iterator = collections.iterator(); iterator.hasNext();) {
        String collection = (String) iterator.next();
        nsList.add(projectDb + "." + collection);
      }

      return new Document().append("$match", new Document().append("ns", new Document().append("$in", nsList)));
    } else {
      if (null != projectCollection) {
        return new Document().append("$match",
            new Document().append("ns", new Document().append("$eq", projectDb + "." + projectCollection)));
      }
    }
    return null;
  }

  public static Document buildNamespaceEqualsMatch(String ns) {
    return new Document().append("$match", new Document().append("ns", new Document().append("$eq", ns)));
  }

  /**
   * The duration configured for this namespace goes through FilterBuilder, and the result is
   * parsed as JSON. Since parseJsonDocument returns an empty Document rather than null on a parse
   * failure, the $match on ts is still produced in that case.
   */
  public static Document buildTimestampFilter(String ns) {
    Document tsFilter = parseJsonDocument(new FilterBuilder(AppSettings.getInstance().getPreferences()).build("#" +
        ProfilerSettings.getDurationFilter(ns).getDuration()));
    if (null != tsFilter) {
      return new Document().append("$match", new Document().append("ts", tsFilter));
    }
    return null;
  }

  /**
   * The row must be non-null, and its queryHash value must be a String. A row with hash "3F2A"
   * gives {$match: {queryHash: {$eq: "3F2A"}}}, followed by the fetch template's pipeline with
   * "3F2A" formatted into it. A row without a hash matches entries that have no queryHash and
   * formats "" into the template.
   */
  public static List buildQueryHashStages(ServerVersion serverVersion, DocumentField row) {
    List stages = new ArrayList();
    String queryHash = "";
    if (null != row.getField("queryHash")) {
      queryHash = (String) row.getField("queryHash").getValue();
      stages.add(new Document()
          .append("$match", new Document().append("queryHash", new Document().append("$eq", queryHash))));
    } else {
      stages.add(new Document()
          .append("$match", new Document().append("queryHash", new Document().append("$exists", false))));
    }

    stages.addAll(getPipeline(serverVersion, String.format(getFetchByQueryHash(), queryHash)));
    return stages;
  }

  /**
   * Returns null when there is no usable generated command, or when the operation category is
   * neither "aggregation" nor "query". Otherwise the command $match comes first, so the template
   * pipeline only sees the matching entries.
   */
  public static List buildCommandStages(ServerVersion serverVersion, DocumentField row) {
    List stages = new ArrayList();
    List originatingCommand = buildOriginatingCommandMatch(serverVersion, row);
    if (originatingCommand == null) {
      return null;
    }

    stages.addAll(originatingCommand);
    String opCategory = (String) row.getField(SlowOperationColumn.OPERATION_CATEGORY.getFieldName()).getValue();
    if ("aggregation".equals(opCategory)) {
      stages.addAll(getPipeline(serverVersion, getFetchAggregateByQuery()));
    } else if ("query".equals(opCategory)) {
      stages.addAll(getPipeline(serverVersion, getFetchFindQueryByQuery()));
    } else {
      return null;
    }

    return stages;
  }

  /**
   * Builds one $match that accepts a profile entry if its originatingCommand fields equal the
   * row's command, or if its command (or its query, before 3.6) fields do. Returns null when there
   * is no generated command, or when neither "filter" nor "pipeline" is found.
   */
  public static List buildOriginatingCommandMatch(ServerVersion serverVersion, DocumentField row) {
    if (!row.hasField(SlowOperationColumn.GENERATED_COMMAND.getFieldName())) {
      return null;
    }

    String commandType = null;
    List commandFields = row.getField(SlowOperationColumn.GENERATED_COMMAND.getFieldName()).getChildren();

    // The first "filter" or "pipeline" child decides the type, because of the breaks. For example,
    // {collection, filter, ...} is a query.
    for (Iterator iterator = commandFields.iterator(); iterator.hasNext();) {
      DocumentField2 key = (DocumentField2) iterator.next();
      if ("filter".equals(key.getName())) {
        commandType = "query";
        break;
      }
      if ("pipeline".equals(key.getName())) {
        commandType = "aggregate";
        break;
      }
    }
    if (null == commandType) {
      return null;
    }

    // Profile entries of servers older than 3.6 hold the command under "query"
    String commandOrQuery =
        null != serverVersion && serverVersion.isLowerThan(ServerVersion.of(3, 6)) ? "query" : "command";
    if ("aggregate".equals(commandType)) {
      List originatingCommandMatches = new ArrayList();
      List commandMatches = new ArrayList();

      // unionFields records which of the five compared names got an equality condition. The row's
      // "collection" is compared as "aggregate", because that is the field that holds the
      // collection name in an aggregate command.
      List unionFields = new ArrayList();
      for (Iterator iterator = commandFields.iterator(); iterator.hasNext();) {
        DocumentField2 key = (DocumentField2) iterator.next();

        if ("collection".equals(key.getName())) {
          Object collectionValue = key.getValue();
          if (collectionValue instanceof String) {
            String collection = (String) collectionValue;
            originatingCommandMatches.add(new Document().append("originatingCommand.aggregate",
                new Document().append("$eq", collection)));
            commandMatches.add(new Document().append("command.aggregate", new Document().append("$eq", collection)));
            unionFields.add("aggregate");
          }
        }
        if ("pipeline".equals(key.getName())) {
          // The pipeline must be an ArrayList of FieldList stages. Each stage is converted to a
          // Document, so $eq compares the whole stage array in order.
          if (key.getValue() instanceof ArrayList) {
            List pipeline = (List) ((ArrayList) key.getValue()).stream().map(new Function() {

              public Document apply(Object stage) {
                return DocumentConverter.toDocument((FieldList)stage);
              }
            }).collect(Collectors.toList());

            originatingCommandMatches.add(new Document().append("originatingCommand.pipeline",
                new Document().append("$eq", pipeline)));
            commandMatches.add(new Document().append("command.pipeline", new Document().append("$eq", pipeline)));
            unionFields.add("pipeline");
          }
        }
        if ("allowDiskUse".equals(key.getName())) {
          Object allowDiskUseValue = key.getValue();
          if (allowDiskUseValue instanceof Boolean) {
            Boolean allowDiskUse = (Boolean) allowDiskUseValue;
            originatingCommandMatches.add(new Document().append("originatingCommand.allowDiskUse",
                new Document().append("$eq", allowDiskUse)));
            commandMatches.add(new Document().append("command.allowDiskUse", new Document().append("$eq", allowDiskUse)));
            unionFields.add("allowDiskUse");
          }
        }
        if ("collation".equals(key.getName())) {
          // A collation is used only when the field is a nested document. Any other form is
          // skipped, and the collation then falls under the $exists: false rule below.
          if (key instanceof FieldList) {
            Document collation = DocumentConverter.toDocument((FieldList) key);
            originatingCommandMatches.add(new Document().append("originatingCommand.collation",
                new Document().append("$eq", collation)));
            commandMatches.add(new Document().append("command.collation", new Document().append("$eq", collation)));
            unionFields.add("collation");
          }
        }

        Object hint;
        // A hint can be a document or a scalar value, and both are converted to a BsonValue. If
        // the conversion throws, no condition is added and "hint" is not recorded, so the match
        // then requires the entry to have no hint at all.
        if ("hint".equals(key.getName())) {
          if (key instanceof FieldList) {
            hint = DocumentConverter.toDocument((FieldList) key);
          } else {
            hint = key.getValue();
          }

          if (null != hint) {
            try {
              BsonValue hintValue = BsonConversions.toBsonValue(hint);
              originatingCommandMatches.add(new Document().append("originatingCommand.hint",
                  new Document().append("$eq", hintValue)));
              commandMatches.add(new Document().append("command.hint", new Document().append("$eq", hintValue)));
              unionFields.add("hint");
            } catch (Exception e) {
            }
          }
        }
      }

      // Fields missing from the command must also be missing from the profiled entry
      CollectionUtils.subtract(Arrays.asList("pipeline", "aggregate", "allowDiskUse", "collation", "hint"),
          unionFields).forEach(new Consumer() {
        public void accept(Object missingField) {
          originatingCommandMatches.add(new Document().append("originatingCommand." + missingField,
              new Document().append("$exists", false)));
          commandMatches.add(new Document().append(commandOrQuery + "." + missingField,
              new Document().append("$exists", false)));
        }
      });

      // Each of the five names adds either an $eq or an $exists: false to both lists, so neither
      // $and list is ever empty. The result is a single-stage list.
      return Arrays.asList(new Document()
              .append("$match",
                  new Document().append("$or", Arrays.asList(new Document().append("$and", originatingCommandMatches),
                      new Document().append("$and", commandMatches)))));
    } else if ("query".equals(commandType)) {
      List originatingCommandMatches = new ArrayList();
      List commandMatches = new ArrayList();
      List unionFields = new ArrayList();

      for (Iterator iterator = commandFields.iterator(); iterator.hasNext();) {
        DocumentField2 key = (DocumentField2) iterator.next();
        if ("filter".equals(key.getName())) {
          if (key instanceof FieldList) {
            Document filter = DocumentConverter.toDocument((FieldList) key);
            originatingCommandMatches.add(new Document().append("originatingCommand.filter",
                new Document().append("$eq", filter.size() == 0 ? new Document() : filter)));
            commandMatches.add(new Document().append(commandOrQuery + ".filter",
                new Document().append("$eq", filter.size() == 0 ? new Document() : filter)));
            unionFields.add("filter");
          }
        }

        if ("collection".equals(key.getName())) {
          Object c = key.getValue();
          if (c instanceof String) {
            String collection = (String) c;
            originatingCommandMatches.add(new Document().append("originatingCommand.find",
                new Document().append("$eq", collection)));
            commandMatches.add(new Document().append(commandOrQuery + ".find", new Document().append("$eq", collection)));
            unionFields.add("find");
          }
        }
        if ("sort".equals(key.getName())) {
          if (key instanceof FieldList) {
            Document sort = DocumentConverter.toDocument((FieldList) key);
            originatingCommandMatches.add(new Document().append("originatingCommand.sort",
                new Document().append("$eq", sort)));
            commandMatches.add(new Document().append(commandOrQuery + ".sort", new Document().append("$eq", sort)));
            unionFields.add("sort");
          }
        }
        // limit and skip have no type check, so whatever value the row holds is compared with $eq
        // as it is.
        if ("limit".equals(key.getName())) {
          originatingCommandMatches.add(new Document().append("originatingCommand.limit",
              new Document().append("$eq", key.getValue())));
          commandMatches.add(new Document().append(commandOrQuery + ".limit",
              new Document().append("$eq", key.getValue())));
          unionFields.add("limit");
        }
        if ("skip".equals(key.getName())) {
          originatingCommandMatches.add(new Document().append("originatingCommand.skip",
              new Document().append("$eq", key.getValue())));
          commandMatches.add(new Document().append(commandOrQuery + ".skip",
              new Document().append("$eq", key.getValue())));
          unionFields.add("skip");
        }
        if ("allowDiskUse".equals(key.getName())) {
          if (key.getValue() instanceof Boolean) {
            boolean allowDiskUse = (Boolean) key.getValue();
            originatingCommandMatches.add(new Document().append("originatingCommand.allowDiskUse",
                new Document().append("$eq", Boolean.valueOf(allowDiskUse))));
            commandMatches.add(new Document().append(commandOrQuery + ".allowDiskUse",
                new Document().append("$eq", Boolean.valueOf(allowDiskUse))));
            unionFields.add("allowDiskUse");
          }
        }
        if ("projection".equals(key.getName())) {
          if (key instanceof FieldList) {
            Document projection = DocumentConverter.toDocument((FieldList) key);
            originatingCommandMatches.add(new Document().append("originatingCommand.projection",
                new Document().append("$eq", projection)));
            commandMatches.add(new Document().append(commandOrQuery + ".projection", new Document().append("$eq", projection)));
            unionFields.add("projection");
          }
        }
        if ("collation".equals(key.getName())) {
          if (key instanceof FieldList) {
            Document collation = DocumentConverter.toDocument((FieldList) key);
            originatingCommandMatches.add(new Document().append("originatingCommand.collation",
                new Document().append("$eq", collation)));
            commandMatches.add(new Document().append(commandOrQuery + ".collation",
                new Document().append("$eq", collation)));
            unionFields.add("collation");
          }
        }

        Object hint;
        if ("hint".equals(key.getName())) {
          if (key instanceof FieldList) {
            hint = DocumentConverter.toDocument((FieldList) key);
          } else {
            hint = key.getValue();
          }

          if (null != hint) {
            try {
              BsonValue hintValue = BsonConversions.toBsonValue(hint);
              originatingCommandMatches.add(new Document().append("originatingCommand.hint",
                  new Document().append("$eq", hintValue)));
              commandMatches.add(new Document().append(commandOrQuery + ".hint", new Document().append("$eq", hintValue)));
              unionFields.add("hint");
            } catch (Exception e) {
            }
          }
        }
      }

      // Fields missing from the command must also be missing from the profiled entry
      CollectionUtils.subtract(Arrays.asList("filter", "find", "sort", "limit", "skip", "allowDiskUse",
          "projection", "collation", "hint"), unionFields).forEach(new Consumer() {
            public void accept(Object missingField) {
              originatingCommandMatches.add(new Document()
                  .append("originatingCommand." + missingField, new Document().append("$exists", false)));
              commandMatches.add(new Document().append(commandOrQuery + "." + missingField, new Document().append("$exists", false)));
            }
      });

      return Arrays.asList(new Document()
          .append("$match",
              new Document().append("$or", Arrays.asList(new Document().append("$and", originatingCommandMatches),
                  new Document().append("$and", commandMatches)))));
    }

    return null;
  }

  /**
   * The row must be non-null. Returns null when the row has no generated command.
   */
  public static PagedQuery createProfiledQuery(Connection2 connection, String ns,
      DocumentField row) {
    PagedQuery query = null;

    if (null != row.getField(SlowOperationColumn.GENERATED_COMMAND.getFieldName())) {
      query = createProfiledQueryFromCommand(ns, connection,
          (FieldList) row.getField(SlowOperationColumn.GENERATED_COMMAND.getFieldName()));
    }

    return query;
  }

  /**
   * Returns a FindQuery or an AggregateQuery bound to connection, or null if commandDocument is
   * null or holds neither "filter" nor "pipeline". For example, {collection: "orders", filter: {a:
   * 1}, limit: 10} gives a find on "orders" with limit 10.
   */
  public static PagedQuery createProfiledQueryFromCommand(String ns, Connection2 connection,
      FieldList commandDocument) {
    String commandType = null;
    String collection = null;
    PagedQuery query = null;

    if (null == commandDocument) {
      return null;
    }

    // Unlike buildOriginatingCommandMatch, this loop has no break, so the last "filter" or
    // "pipeline" child sets the type. The last "find", "aggregate" or "collection" child sets the
    // collection, and its value must be a String.
    for (Iterator iterator = commandDocument.getChildren().iterator(); iterator.hasNext();) {
      DocumentField2 key = (DocumentField2) iterator.next();
      if ("filter".equals(key.getName())) {
        commandType = "query";
      } else if ("pipeline".equals(key.getName())) {
        commandType = "aggregate";
      } else if ("find".equals(key.getName()) || "aggregate".equals(key.getName()) ||
          "collection".equals(key.getName())) {
        collection = (String) key.getValue();
      }
    }
    if (null == commandType) {
      return null;
    }

    // Stages, allowDiskUse and collation go into the options builder, and a hint is applied
    // separately. A collation that fails to convert is silently left out of the options.
    if ("aggregate".equals(commandType)) {
      List stages = new ArrayList();
      AggregationOptions.Builder optionBuilder = AggregationOptions.builder();

      BsonValue hint = null;

      for (Iterator iterator = commandDocument.getChildren().iterator(); iterator.hasNext();) {
        DocumentField2 key = (DocumentField2) iterator.next();

        if ("pipeline".equals(key.getName())) {
          if (key.getValue() instanceof ArrayList) {
            ArrayList pipeline = (ArrayList) key.getValue();
            ListIterator stageIterator = pipeline.listIterator();
            while (stageIterator.hasNext()) {
              // Each pipeline element is cast to FieldList, so a non-document stage throws
              // ClassCastException here.
              FieldList stage = (FieldList) stageIterator.next();
              stages.add(DocumentConverter.toDocument(stage));
            }
          }
        }
        if ("allowDiskUse".equals(key.getName())) {
          if (key.getValue() instanceof Boolean) {
            boolean allowDiskUse = (Boolean) key.getValue();
            optionBuilder.allowDiskUse(allowDiskUse);
          }
        }
        if ("collation".equals(key.getName())) {
          if (key instanceof FieldList) {
            FieldList collationField = (FieldList) key;
            Collation collation = null;

            Document doc = DocumentConverter.toDocument(collationField);
            try {
              collation = BsonConversions.toCollation(doc);
              optionBuilder.collation(collation);
            } catch (CollationException ce) {
            }
          }
        }

        Object hintObject;
        if ("hint".equals(key.getName())) {
          if (key instanceof FieldList) {
            hintObject = DocumentConverter.toDocument((FieldList) key);
          } else {
            hintObject = key.getValue();
          }

          if (null != hintObject) {
            try {
              hint = BsonConversions.toBsonValue(hintObject);
            } catch (Exception e) {
            }
          }
        }
      }

      // collection stays null if the command had no "find", "aggregate" or "collection" field.
      AggregateQuery aggregateQuery = AggregateQuery.create(ns, collection, stages, optionBuilder.build());
      aggregateQuery.setConnection(connection);
      if (null != hint) {
        aggregateQuery.setHint(hint);
      }
      query = aggregateQuery;
    } else if ("query".equals(commandType)) {
      // These defaults (empty filter, sort and projection, limit 0, skip 0, allowDiskUse false)
      // are passed to FindQuery whenever the command lacks the field.
      Document filter = new Document();
      Document sort = new Document();
      Document projection = new Document();
      int limit = 0;
      int skip = 0;
      boolean allowDiskUse = false;
      BsonValue hint = null;
      Collation collation = null;

      for (Iterator iterator = commandDocument.getChildren().iterator(); iterator.hasNext();) {
        DocumentField2 key = (DocumentField2) iterator.next();

        if ("filter".equals(key.getName())) {
          if (key instanceof FieldList) {
            filter = DocumentConverter.toDocument((FieldList) key);
          }
        }
        if ("projection".equals(key.getName())) {
          if (key instanceof FieldList) {
            projection = DocumentConverter.toDocument((FieldList) key);
          }
        }
        if ("sort".equals(key.getName())) {
          if (key instanceof FieldList) {
            sort = DocumentConverter.toDocument((FieldList) key);
          }
        }
        if ("limit".equals(key.getName())) {
          // Any Number is accepted and narrowed to int with DoubleMath.convert. A value that is
          // not a Number fails the cast.
          Number limitValue = (Number) key.getValue();
          limit = ((Integer) DoubleMath.convert(Integer.class, limitValue)).intValue();
        }
        if ("skip".equals(key.getName())) {
          Number skipValue = (Number) key.getValue();
          skip = ((Integer) DoubleMath.convert(Integer.class, skipValue)).intValue();
        }
        if ("allowDiskUse".equals(key.getName())) {
          if (key.getValue() instanceof Boolean) {
            allowDiskUse = ((Boolean) key.getValue()).booleanValue();
          }
        }
        if ("collation".equals(key.getName())) {
          if (key instanceof FieldList) {
            Document doc = DocumentConverter.toDocument((FieldList) key);
            try {
              collation = BsonConversions.toCollation(doc);
            } catch (CollationException ce) {
            }
          }
        }

        Object hintObject;
        if ("hint".equals(key.getName())) {
          if (key instanceof FieldList) {
            hintObject = DocumentConverter.toDocument((FieldList) key);
          } else {
            hintObject = key.getValue();
          }

          if (null != hintObject) {
            try {
              hint = BsonConversions.toBsonValue(hintObject);
            } catch (Exception e) {
            }
          }
        }
      }

      // Collation and hint are added only when they were read and converted without error, so a
      // command without them builds a query without them.
      FindQuery baseQuery = FindQuery.create(ns, collection).withFilter(filter, projection).withSort(sort)
          .withLimit(limit).withSkip(skip).withAllowDiskUse(allowDiskUse);
      if (null != collation) {
        baseQuery.withCollation(collation);
      }
      if (null != hint) {
        baseQuery.withHint(hint);
      }
      baseQuery.setConnection(connection);
      query = baseQuery;
    }

    return query;
  }

  /**
   * Returns null for null input. "was" is converted to an Integer, and a level of 1 or more counts
   * as profiling on: was 0 gives false, was 1 or 2 gives true. Without "was", a ProfilingException
   * is thrown. Without "filter", the status gets an empty DocumentField.
   */
  public static ProfilingStatus parseProfilingStatus(Document profileResult) {
    if (null == profileResult) {
      return null;
    }

    DocumentField profile = DocumentConverter.toRootField(profileResult);
    Integer profilingStatus = null;
    DocumentField filter = new DocumentField();
    if (profile.hasField("was")) {
      profilingStatus = (Integer) DoubleMath
          .convert(Integer.class, (Number) profile.getField("was").getValue());
    }
    if (profile.hasField("filter")) {
      filter = DocumentConverter.toRootField(DocumentConverter.toDocument((FieldList) profile.getField("filter")));
    }

    if (null != profilingStatus) {
      return new ProfilingStatus(profilingStatus.intValue() >= 1, filter);
    } else {
      throw new ProfilingException(ProfilerError.UNABLE_TO_GET_PROFILING_STATUS);
    }
  }

  /**
   * Tests ByteFlags.isBitSix, then isBitTwo, then isBitFour. A flag that passes more than one test
   * logs only the first matching event, and a flag that passes none logs the no-permission event.
   */
  public static void logProfilerPermission(byte flag) {
    if (ByteFlags.isBitSix(flag)) {
      UsageTracker.INSTANCE.logQueryProfilerWithViewAndEdit();
    } else if (ByteFlags.isBitTwo(flag)) {
      UsageTracker.INSTANCE.logQueryProfilerWithViewOnly();
    } else if (ByteFlags.isBitFour(flag)) {
      UsageTracker.INSTANCE.logQueryProfilerWithEditOnly();
    } else {
      UsageTracker.INSTANCE.logQueryProfilerWithNoPermission();
    }
  }

  /**
   * A null connection logs nothing. Replica sets are checked before sharded clusters, and any
   * other non-null connection is logged as a standalone server.
   */
  public static void logConnectionType(Connection2 connection) {
    if (null != connection && connection.isReplicaSet() && !connection.isDirectConnection()) {
      UsageTracker.INSTANCE.logQueryProfilerOpenedInReplicaset();
    } else if (null != connection && connection.isReplicaSet() && connection.isDirectConnection()) {
      UsageTracker.INSTANCE.logQueryProfilerOpenedInReplicasetDirectConnection();
    } else if (null != connection && connection.isShardedCluster()) {
      UsageTracker.INSTANCE.logQueryProfilerOpenedInShardedCluster();
    } else if (null != connection) {
      UsageTracker.INSTANCE.logQueryProfilerOpenedInStandaloneServer();
    }
  }

  /**
   * Makes the whole text bold, from index 0 to its length. A null text returns a new StyleRange
   * with none of these fields set.
   */
  public static StyleRange createHighlightRange(String text) {
    StyleRange range = new StyleRange();
    if (null != text) {
      range.start = 0;
      range.length = text.length();
      range.fontStyle = SWT.BOLD;
    }

    return range;
  }

}
