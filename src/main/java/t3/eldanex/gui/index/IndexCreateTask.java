/*
 * Background task that creates a MongoDB index on the controller's current database and
 * collection, and can drop an existing index first. execute works through one collection handle in
 * a fixed order: a pre-check or a drop, a status-bar update on the UI thread, the createIndex
 * call, then a check that the index now exists. Failures leave execute as thrown exceptions.
 */
package t3.eldanex.gui.index;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.IndexOptions;

import java.util.function.Supplier;

import org.bson.Document;

import t3.utils.swt.WidgetUtils;
import app.utils.uuid.async.AsyncTask;

class IndexCreateTask extends AsyncTask
{
  
  /**
   * When true, the index named dropName is dropped before creation, and the pre-check for an
   * existing indexName is skipped.
   */
  final boolean recreate;
  final String dropName;
  final String indexName;
  final Document keys;
  final IndexOptions options;
  
  final IndexManagerTab controller;
  
  IndexCreateTask(final IndexManagerTab controller, final boolean recreate, final String dropName, final String indexName, final Document keys, final IndexOptions options)
  {
    this.controller = controller;
    this.recreate = recreate;
    this.dropName = dropName;
    this.indexName = indexName;
    this.keys = keys;
    this.options = options;
  }
  
  @Override
  public void execute()
  {
    final MongoCollection collection = this.controller.connection.getDatabase(this.controller.database).getCollection(this.controller.collection);
    
    // Without recreate, an index already named indexName stops the task with code 100 before
    // anything changes; a null indexName never matches.
    if (!this.recreate)
    {
      boolean present = false;
      final Iterable indexes = collection.listIndexes();
      for (final Object element : indexes)
      {
        final Document doc = (Document) element;
        if (indexName != null && indexName.equals(doc.getString("name")))
        {
          present = true;
          break;
        }
      }
      if (present)
      {
        throw new IndexManagerException("The build returned no error, but the new index could not be created.\nProbably, another index with the exact same key set already exists.", 100);
      }
    }
    
    // if index exist then drop the index
    if (this.recreate)
    {
      final Iterable indexes = collection.listIndexes();
      for (final Object element : indexes)
      {
        final Document doc = (Document) element;
        // Drops dropName only when the listing contains it, so an absent index is not an error;
        // dropName must be non-null on this path.
        if (this.dropName.equals(doc.getString("name")))
        {
          collection.dropIndex(this.dropName);
        }
      }
    }
    
    // The flag is copied into a local for the lambda, and runSync pushes the status text on the UI
    // thread before the build starts.
    final boolean drop = this.recreate;
    WidgetUtils.runSync((Supplier<Object>) () ->
    {
      this.controller.statusBar.setStatus(drop ? "Index drop and recreation is in progress" : "Index creation is in progress", ProgressStatus.IN_PROGRESS);
      return null;
    });
    collection.createIndex(this.keys, this.options);
    
    // validate the index
    boolean present = false;
    // Confirms creation by finding indexName in a fresh listing; a null indexName never matches,
    // so that case always ends in IllegalArgumentException.
    final Iterable indexes = collection.listIndexes();
    for (final Object element : indexes)
    {
      final Document doc = (Document) element;
      if (indexName != null && indexName.equals(doc.getString("name")))
      {
        present = true;
        break;
      }
    }
    if (!present)
    {
      throw new IllegalArgumentException("The build returned no error, but the new index was not created.\nProbably, another index with the exact same key set already exists.");
    }
  }
}
