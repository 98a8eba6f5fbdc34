/*
 * Holds the state shared by one table tree: the connection, its metadata cache, the table icons
 * and the filters that every AbstractTableNode reads when it derives its visible children.
 * createRootChildNode picks the top node from the server's SQL dialect. The setters replace
 * filters, which take effect the next time a node's children future is requested.
 */
package t3.utils.export.tabletree;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import app.veltavio.SqlFormat;
import t3.veltavio.connection.DatabaseConnection;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry2;

public class RootNode {
  
  /**
   * Each supplier looks the icon up in the registry on every get call.
   */
  static final Supplier databaseIcon = () -> IconRegistry2.getIcon(IconKey.Database);
  static final Supplier layeredIcon = () -> IconRegistry2.getIcon(IconKey.Layered);
  static final Supplier treeFolderIcon = () -> IconRegistry2.getIcon(IconKey.OpenConnectionsTreeFolder);
  static final Supplier tableIcon = () -> IconRegistry2.getIcon(IconKey.Table);
  
  private final DatabaseConnection connection;
  final MetadataCache metadata;
  /**
   * Null until set; nodes treat null as no name filters.
   */
  List tableNameFilters; 
  TableTypeFilter typeFilter = TableTypeFilter.ALL;

  public RootNode(DatabaseConnection connection) {
    this.connection = connection;
    this.metadata = new MetadataCache(connection);
  }
   
  public void setTableNameFilters(List tableNameFilters) {
    this.tableNameFilters = tableNameFilters;
  }
  
  public void setTypeFilter(TableTypeFilter typeFilter) {
    this.typeFilter = typeFilter;
  }
  
  public CompletableFuture getLoadFuture() {
    return metadata.getLoadFuture();
  }
  
  public TreeItemBase createRootChildNode() {
      SqlFormat format = connection.getServerInfo().getSqlFormat();
      if(format.isMySQL()) {
        return new DatabaseListNode(this);
      } else if(format.isPostgres()) {
        return new SchemaListNode(this);
      } else if(format.isOracle()) {
        return new SchemaListNode(this);
      } else if(format.isMSSQL()) {
        return new RootTreeNode(this);
      } else if(format.isDB2()) {
        return new SchemaListNode(this);
      } else if(format.isSybase()) {
        return new RootTreeNode(this);
      }
      
      // Dialects not listed above have no tree layout and fail here.
      throw new UnsupportedOperationException();
  }
}
