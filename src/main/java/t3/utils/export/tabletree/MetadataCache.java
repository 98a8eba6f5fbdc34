/*
 * Answers catalog, schema, type and table queries for one database connection, preferring a single
 * full table list fetched up front. Every query first calls loadAllTables, which tries that full
 * fetch at most once. When the fetch succeeds, answers are derived in memory from the list;
 * otherwise each query asks the connection directly with a shorter timeout and has its own
 * fallback. The load future tells callers which mode is active: true after a full load, false when
 * the load was skipped or timed out, and pending before the first query.
 */
package t3.utils.export.tabletree;

import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeoutException;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.pmw.tinylog.Logger;

import app.veltavio.SqlFormat;
import t3.veltavio.connection.CatalogInfo;
import t3.veltavio.connection.DatabaseConnection;
import t3.veltavio.connection.SchemaInfo;
import t3.veltavio.access.TableRecord;

class MetadataCache {
  private final DatabaseConnection connection;
  private List<TableRecord> allTables = null;
  /**
   * Set before fetching, so a skipped or timed-out load is not retried and later calls go to the
   * connection.
   */
  private boolean allTablesLoaded = false;
  /**
   * Tree nodes read this with getNow(false), which treats pending the same as false.
   */
  private CompletableFuture loadFuture = new CompletableFuture();
  
  public MetadataCache(DatabaseConnection connection) {
    this.connection = connection;
  }
  
  final CompletableFuture getLoadFuture() {
    return loadFuture;
  }
  
  private void loadAllTables() {
    if(allTablesLoaded) {
      return;
    }
    
    try {
      allTablesLoaded = true;
      SqlFormat format = connection.getServerInfo().getSqlFormat();
      // These servers are not loaded up front; their metadata is fetched on demand
      if (((format.isMSSQL() || format.isSybase()) && connection.getServerInfo().getDatabaseNames().isEmpty())
              || format == SqlFormat.ORACLE) {
        // Completing with false leaves allTables null, which every query reads as on-demand mode.
        loadFuture.complete(false);
        return;
      }
      // Null catalog, schema and types ask for every table; the limit here is 5000, against 2000
      // for each on-demand query.
      allTables = connection.fetchTables(null, null, (String[]) null, 5000L);
      loadFuture.complete(true);
    } catch (TimeoutException e) {
      loadFuture.complete(false);
      Logger.debug("Loading all tables took too long. Fallback into fetching on demand");
    }
  }
  
  final Set getTypes(String catalogName, String schemaName) {
    loadAllTables();
    // A null catalog or schema leaves that criterion unfiltered, e.g. getTypes(null, "sales")
    // collects the types of every table in schema sales across all catalogs. Null types are
    // dropped.
    if(allTables != null) {
      Stream stream = allTables.stream();
      if(catalogName != null) {
        stream = stream.filter((table) -> {
          return ((TableRecord)table).getCatalog().equals(catalogName);
        });
      }
  
      if(schemaName != null) {
        stream = stream.filter((table) -> {
          return ((TableRecord)table).getSchema().equals(schemaName);
        });
      }
  
      return (Set)stream.map((t) -> {
        return ((TableRecord)t).getType();
      }).filter(Objects::nonNull).collect(Collectors.toSet());
    }

    try {
      return (Set)connection.fetchTables(catalogName, schemaName, (String[])null, 2000L)
              .stream()
              .map((t) -> t.getType())
              .filter(Objects::nonNull)
              .collect(Collectors.toSet());
    } catch (TimeoutException e) {
      // Falls back to every type the connection knows, so a node may list types that have no
      // tables in this catalog and schema.
      Logger.debug("Reading types from tables took too long. Returning all types instead.");
      return connection.getAllTypes();
    } 
  }
  
  final List getCatalogs() {
    loadAllTables();
    if(allTables != null) {
      // Catalogs are deduplicated in first-seen order and not sorted, unlike getSchemas.
      return (List)allTables.stream().map(TableRecord::getCatalog).distinct().collect(Collectors.toList());
    } else {
      return (List)connection.getCatalogInfos().stream().map(CatalogInfo::getName).collect(Collectors.toList());
    }
  }

  final List getSchemas() {
    loadAllTables();
    if(allTables != null) {
      // Schemas are deduplicated and sorted in natural String order in both modes.
      return (List)allTables.stream().map(TableRecord::getSchema).distinct().sorted(String::compareTo).collect(Collectors.toList());
    } else {
      return (List)connection.getSchemaInfos().stream().map(SchemaInfo::getName).sorted(String::compareTo).collect(Collectors.toList());
    }
  }

  final List getSchemasIn(String catalogName) {
    loadAllTables();
    if(allTables != null) {
      Stream stream = allTables.stream();
      if(catalogName != null) {
        stream = stream.filter((table) -> {
          return ((TableRecord)table).getCatalog().equals(catalogName);
        });
      }
  
      // Schemas appear in first-seen order, without sorting.
      return (List)stream.map((Function<TableRecord, String>) TableRecord::getSchema).distinct().collect(Collectors.toList());
    }
    try {
      return (List)connection.fetchTables(catalogName, (String)null, (String[])null, 2000L)
              .stream()
              .map(TableRecord::getSchema).distinct()
              .collect(Collectors.toList());
    } catch (TimeoutException e) {
      Logger.debug("Reading schemas from tables took too long. Returning all schemas instead.");
      // Falls back to every schema in the database, not just those in the requested catalog.
      return this.getSchemas();
    } 
  }

  final List getTables(String catalogName, String schemaName, String tableType) {
    loadAllTables();
    if(allTables != null) {
      Stream stream = allTables.stream();
      if(catalogName != null) {
        stream = stream.filter((table) -> {
          // Comparing from the argument's side tolerates records with a null catalog, schema or
          // type.
          return catalogName.equals(((TableRecord)table).getCatalog());
        });
      }

      if(schemaName != null) {
        stream = stream.filter((table) -> {
          return schemaName.equals(((TableRecord)table).getSchema());
        });
      }

      if(tableType != null) {
        stream = stream.filter((table) -> {
          return tableType.equals(((TableRecord)table).getType());
        });
      }

      return (List)stream.collect(Collectors.toList());
    }
    
    // In on-demand mode the type is passed as a one-element type array, with "%" as the table name
    // pattern.
    return this.connection.findTables(catalogName, schemaName, "%", new String[]{tableType});
  }
}
