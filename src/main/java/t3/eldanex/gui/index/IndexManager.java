/*
 * Carries out index operations for MongoDB collections and keeps the application's collection tree
 * in step with them. Server-side methods take a connection plus database and collection names,
 * check them and talk to the driver to list, drop or hide indexes and to gather sizes and usage
 * statistics. Tree-side methods take a CollectionInfo and route through applyIndexAction, which
 * edits the tree's index entries and refreshes the viewer. For time-series collections the change
 * is mirrored onto the matching system.buckets. collection.
 */
package t3.eldanex.gui.index;

import com.mongodb.client.AggregateIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import t3.eldanex.gui.index.tree.IndexAction;
import t3.eldanex.gui.index.tree.IndexModel;
import t3.eldanex.gui.index.tree.IndexNode;
import t3.eldanex.gui.index.util.IndexUtils;
import app.utils.connman.Connection2;
import app.utils.document.DocumentField;
import t3.utils.format.DateFormatter;
import app.utils.uuid.DocumentConverter;
import t3.utils.tree.CollectionInfo;
import t3.utils.tree.IndexInfo;
import t3.utils.time.TimeFormatter;

public class IndexManager
{
  /**
   * The window singleton is captured when the instance is created; every tree refresh and
   * collection lookup goes through it.
   */
  private final AppWindow appWindow = AppWindow.getInstance();
  
  /**
   * Returns false for any null argument instead of throwing; otherwise it scans the server's index
   * listing for an exact name match, and an entry without a name counts as the empty string.
   */
  public boolean hasIndex(final Connection2 connection, final String database, final String collection, final String indexName)
  {
    if (connection == null || database == null || collection == null || indexName == null)
    {
      return false;
    }
    
    final MongoCollection miCollection = connection.getDatabase(database).getCollection(collection);
    final Iterable it = miCollection.listIndexes();
    for (final Object element : it)
    {
      final Document doc = (Document) element;
      final String ixName = doc.get("name") != null ? (String) doc.get("name") : "";
      if (ixName.equals(indexName))
      {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Builds one IndexNode per index in two passes: listIndexes and collStats give definitions and
   * sizes, then a $indexStats aggregation adds usage to the node with the same name. Any exception
   * is logged and the nodes built so far are returned, so a failure yields a partial or empty
   * list.
   */
  public List loadIndexStats(final Connection2 connection, final String database, final String collection)
  {
    final List<IndexNode> indexes = new ArrayList<>();
    
    try
    {
      final MongoCollection miCollection = connection.getDatabase(database).getCollection(collection);
      Document indexSizes = null;
      // collDoc contains index sizes, and more
      final Document collDoc = connection.getDatabase(database).runCommand(new Document("collStats", collection).append("scale", 1.0));
      if (collDoc.containsKey("indexSizes"))
      {
        indexSizes = (Document) collDoc.get("indexSizes");
      }
      
      final Iterable it = connection.getDatabase(database).getCollection(collection).listIndexes();
      for (final Object element : it)
      {
        final Document doc = (Document) element;
        final IndexNode inode = new IndexNode();
        
        // The unique flag is written into the raw listing document before conversion, so the
        // node's IndexInfo loads it.
        if (IndexUtils.isUniqueIndex(doc))
        {
          doc.put("unique", true);
        }
        
        final DocumentField field = DocumentConverter.toRootField(doc);
        inode.getIndexInfo().load(field);
        
        final String ixName = inode.getIndexInfo().getName();
        inode.setName(ixName);
        // Size is looked up in indexSizes by index name and parsed from its string form, so any
        // numeric type works; a missing map or entry gives 0. For example, an entry of 8192 gives
        // 8192.0.
        inode.setSize(indexSizes != null ? indexSizes.get(ixName) != null ? Double.parseDouble(String.valueOf(indexSizes.get(ixName))) : 0 : 0);
        inode.setFields(inode.getIndexInfo().getFields());
        inode.setType(inode.getIndexInfo().getType());
        // These placeholders remain for any index that gets no matching stats document with
        // accesses.
        inode.setDescription("n/a");
        inode.setHint("n/a");
        inode.buildChildren();
        
        indexes.add(inode);
      }
      
      // $indexStats yields one document per index, each holding an accesses sub-document; results
      // are matched to nodes by name, not by position.
      final List params = new ArrayList<>();
      params.add(new Document("$indexStats", new HashMap()));
      params.add(new Document("$sort", new Document("name", 1)));
      
      final AggregateIterable ai = miCollection.aggregate(params);
      
      for (final Object element1 : ai)
      {
        final Document document = (Document) element1;
        // A stats document naming an index absent from the listing finds no node and is skipped.
        final Optional optIndex = indexes.stream().filter(ix -> ix.getName().equals(document.get("name"))).findFirst();
        if (optIndex.isPresent())
        {
          if (document.containsKey("accesses"))
          {
            final IndexNode ixiNode = (IndexNode) optIndex.get();
            
            final DocumentField indexStats = DocumentConverter.toRootField((Document) document.get("accesses"));
            // The description reads as the op count, then "since", then the formatted start date.
            ixiNode.setDescription(indexStats.getField("ops").getValue() + " since " + DateFormatter.format((Date) indexStats.getField("since").getValue(), false));
            // Counts days since usage tracking started; an index with no recorded accesses after
            // the threshold in IndexUtils is flagged as unused.
            final long gap = TimeFormatter.daysSince((Date) indexStats.getField("since").getValue());
            // Any recorded op marks the index Good whatever its age. The Warning or Green verdict
            // is stored in the node's collation and hint.
            final boolean unused = ((Number) indexStats.getField("ops").getValue()).longValue() == 0 && IndexUtils.isUnusedFor(gap);
            ixiNode.setCollation(unused ? "Warning" : "Green");
            ixiNode.setHint(unused ? "Unused for " + gap + " days" : "Good");
            
            // Hidden replaces the usage verdict, but this runs only for indexes whose stats
            // include accesses.
            if (ixiNode.getIndexInfo().isHidden())
            {
              ixiNode.setHint("Hidden");
              ixiNode.setCollation("Hidden");
            }
          }
        }
      }
    }
    catch (final Exception e)
    {
      Logger.error("Error in getting indexes list ", e);
    }
    
    return indexes;
  }
  
  /**
   * Checks connection, database, collection and index name in that order and throws
   * IllegalStateException at the first null or blank one; it then drops the index on the server
   * and leaves the tree untouched.
   */
  public void dropIndex2(final Connection2 connection, final String database, final String collection, final String index)
  {
    if (connection == null)
    {
      throw new IllegalStateException("Currently not connected");
    }
    
    if (StringUtils.isBlank(database))
    {
      throw new IllegalStateException("Database name is empty or not valid");
    }
    
    if (StringUtils.isBlank(collection))
    {
      throw new IllegalStateException("Collection name is empty or not valid");
    }
    
    if (StringUtils.isBlank(index))
    {
      throw new IllegalStateException("Index name is empty or not valid");
    }
    
    final MongoCollection miCollection = connection.getDatabase(database).getCollection(collection);
    miCollection.dropIndex(index);
  }
  
  /**
   * Uses the same argument checks as dropIndex2, then runs collMod with an index sub-document of
   * name and hidden to hide or unhide by name; a failed reply is rethrown as
   * IllegalArgumentException carrying its JSON.
   */
  public void hideIndex(final Connection2 connection, final String database, final String collection, final String index, final boolean hide)
  {
    if (connection == null)
    {
      throw new IllegalStateException("Currently not connected");
    }
    
    if (StringUtils.isBlank(database))
    {
      throw new IllegalStateException("Database name is empty or not valid");
    }
    
    if (StringUtils.isBlank(collection))
    {
      throw new IllegalStateException("Collection name is empty or not valid");
    }
    
    if (StringUtils.isBlank(index))
    {
      throw new IllegalStateException("Index name is empty or not valid");
    }
    
    final MongoDatabase db = connection.getDatabase(database);
    
    final Document ixDoc = new Document();
    ixDoc.append("name", index);
    ixDoc.append("hidden", hide);
    
    final Document command = new Document();
    command.append("collMod", collection);
    command.append("index", ixDoc);
    
    final Document res = db.runCommand(command);
    final boolean failedResult = isFailedResult(res);
    
    if (failedResult)
    {
      throw new IllegalArgumentException(res.toJson());
    }
  }
  
  /**
   * A reply without ok, or with ok other than 1.0, counts as failed; ok is read with getDouble, so
   * a double is expected.
   */
  private static boolean isFailedResult(final Document doc)
  {
    return !doc.containsKey("ok") || doc.getDouble("ok").doubleValue() != 1.0;
  }
  
  /**
   * A null collection is ignored; a time-series collection also refreshes its system.buckets.
   * companion when that exists and supports indexes.
   */
  public void refreshNode(final CollectionInfo collection)
  {
    if (null == collection)
    {
      return;
    }
    
    this.appWindow.getTreeWrapper().refreshCollection(collection);
    if (collection.isTimeSeries())
    {
      final CollectionInfo coll = collection.getDatabase().getCollectionInfo("system.buckets." + collection.getName());
      if (null != coll)
      {
        if (coll.supportsIndexes())
        {
          this.appWindow.getTreeWrapper().refreshCollection(coll);
        }
      }
    }
  }
  
  // items are possibly modified
  public boolean applyIndexOperation(final CollectionInfo collection, final IndexModel indexModel, final IndexAction action, final String name)
  {
    // The old definition is rebuilt from the model's name, hidden flag and whether its type is
    // Clustered; for a time series the bucket collection gets the same action, but only the first
    // result is returned.
    final IndexInfo oldDef = new IndexInfo(indexModel.getName(), indexModel.isHidden(), indexModel.getType().equals("Clustered"));
    final boolean modified = applyIndexAction(collection, oldDef, action, name);
    if (collection.isTimeSeries())
    {
      final CollectionInfo bCollection = collection.getDatabase().getCollectionInfo("system.buckets." + collection.getName());
      applyIndexAction(bCollection, oldDef, action, name);
    }
    return modified;
  }
  
  /**
   * Drops the tree entry, then also from the counterpart: the bucket collection for a time series,
   * otherwise the collection named without the system.buckets. prefix. Only a change to the
   * counterpart fires TIMESERIES_INDEX_MODIFIED.
   */
  public void removeIndex(final CollectionInfo collection, final IndexModel indexModel)
  {
    if (null == collection)
    {
      return;
    }
    
    final IndexInfo oldDef = new IndexInfo(indexModel.getName(), indexModel.isHidden(), indexModel.getType().equals("Clustered"));
    final String name = indexModel.getName();
    
    applyIndexAction(collection, oldDef, IndexAction.DROP, name);
    boolean applied = false;
    
    if (collection.isTimeSeries())
    {// find base table and update also
      final CollectionInfo bCollection = collection.getDatabase().getCollectionInfo("system.buckets." + collection.getName());
      applied = applyIndexAction(bCollection, oldDef, IndexAction.DROP, name);
    }
    else
    {
      // For a name without the prefix, replace leaves it unchanged, so the lookup is by the
      // collection's own name.
      final CollectionInfo info = collection.getDatabase().getCollectionInfo(
        collection.getName().replace("system.buckets.", ""));
      applied = applyIndexAction(info, oldDef, IndexAction.DROP, name);
    }
    if (applied)
    {
      IndexChangeNotifier.getInstance().fire(IndexEvent.TIMESERIES_INDEX_MODIFIED);
    }
  }
  
  /**
   * Flips the hidden flag on this collection's tree entry only; the counterpart, the bucket
   * collection or the time series for a buckets name, is just refreshed, and the event fires in
   * both of those cases.
   */
  public void toggleIndexHidden(final CollectionInfo collection, final IndexModel indexModel)
  {
    if (null == collection)
    {
      return;
    }
    
    final IndexInfo oldDef = new IndexInfo(indexModel.getName(), indexModel.isHidden(), indexModel.getType().equals("Clustered"));
    final String name = indexModel.getName();
    
    applyIndexAction(collection, oldDef, IndexAction.HIDE_UN_HIDE, name);
    
    if (collection.isTimeSeries())
    {// find base table and update also
      final CollectionInfo bCollection = collection.getDatabase().getCollectionInfo("system.buckets." + collection.getName());
      appWindow.getTreeWrapper().refreshCollection(bCollection);
      IndexChangeNotifier.getInstance().fire(IndexEvent.TIMESERIES_INDEX_MODIFIED);
    }
    else if (collection.getName().startsWith("system.buckets."))
    {
      final CollectionInfo series = collection.getDatabase().getCollectionInfo(collection.getName().replace("system.buckets.", ""));
      appWindow.getTreeWrapper().refreshCollection(series);
      IndexChangeNotifier.getInstance().fire(IndexEvent.TIMESERIES_INDEX_MODIFIED);
    }
  }
  
  /**
   * Tree-only edit that returns false with no refresh for a null collection or one without index
   * support. If name exists, DROP removes it, HIDE_UN_HIDE flips its hidden flag, and
   * DROP_AND_RECREATE swaps in indexDefinition. ADD and PASTE add indexDefinition only when
   * neither name nor the definition's name is present. Every supported collection is refreshed,
   * even when nothing changed.
   */
  private boolean applyIndexAction(final CollectionInfo collection, final IndexInfo indexDefinition, final IndexAction action, final String name)
  {
    boolean modified = false;
    if (null == collection)
    {// table not found
      return modified;
    }
    
    if (!collection.supportsIndexes())
    {// if not support any index operations then ignore it
      return modified;
    }
    
    if (collection.hasIndex(name))
    {
      final t3.utils.tree.IndexNode indexEntry = collection.findIndex(name);
      if (IndexAction.DROP.equals(action))
      {
        collection.removeEntry(indexEntry);
        modified = true;
      }
      else if (IndexAction.HIDE_UN_HIDE.equals(action))
      {
        // The new state is taken from the tree entry's current hidden flag, not from
        // indexDefinition.
        indexEntry.setInfo(new IndexInfo(name, !indexEntry.isHidden()));
        modified = true;
      }
      else if (IndexAction.DROP_AND_RECREATE.equals(action))
      {
        collection.removeEntry(indexEntry);
        // the entry is constructed against the collection's index list
        new t3.utils.tree.IndexNode(indexDefinition, collection.getIndexesNode());
        modified = true;
      }
    }
    else if (!collection.hasIndex(indexDefinition.getName())
      && (IndexAction.ADD.equals(action) || IndexAction.PASTE.equals(action)))
    {
      new t3.utils.tree.IndexNode(indexDefinition, collection.getIndexesNode());
      modified = true;
    }
    // refresh with true also updates labels in the collection's subtree, and update then redraws
    // the collection node itself.
    appWindow.getTreeWrapper().getViewer().refresh(collection, true);
    appWindow.getTreeWrapper().getViewer().update(collection, null);
    return modified;
  }
  
  /**
   * Uses the same checks as the other server methods except for the index name; names come back in
   * listing order, and an entry without a name adds null.
   */
  public List listIndexNames(final Connection2 connection, final String database, final String collection)
  {
    if (connection == null)
    {
      throw new IllegalStateException("Currently not connected");
    }
    
    if (StringUtils.isBlank(database))
    {
      throw new IllegalStateException("Database name is empty or not valid");
    }
    
    if (StringUtils.isBlank(collection))
    {
      throw new IllegalStateException("Collection name is empty or not valid");
    }
    
    final MongoDatabase db = connection.getDatabase(database);
    final MongoCollection col = db.getCollection(collection);
    final List indexNames = new ArrayList<>();
    final Iterable it = col.listIndexes();
    for (final Object indexObj : it)
    {
      final Document ix = (Document) indexObj;
      final String name = (String) ix.get("name");
      indexNames.add(name);
    }
    
    return indexNames;
  }
  
  /**
   * Checks its arguments like the other server methods but answers from the application's
   * CollectionInfo lookup, not the server; a collection it cannot find gives false.
   */
  public boolean isTimeSeries(final Connection2 connection, final String database, final String collection)
  {
    if (connection == null)
    {
      throw new IllegalStateException("Currently not connected");
    }
    
    if (StringUtils.isBlank(database))
    {
      throw new IllegalStateException("Database name is empty or not valid");
    }
    
    if (StringUtils.isBlank(collection))
    {
      throw new IllegalStateException("Collection name is empty or not valid");
    }
    final CollectionInfo ci = this.appWindow.getConnectionApp().findCollectionInfo(connection, database, collection);
    if (null != ci)
    {
      return ci.isTimeSeries();
    }
    return false;
  }
}
