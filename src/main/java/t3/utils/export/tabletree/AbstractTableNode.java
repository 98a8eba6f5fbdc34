/*
 * Base for lazily expanded table-tree nodes, whose subclasses supply only fetchChildren.
 * getChildrenFuture fetches the raw children once per node and caches them in a future. The fetch
 * runs on the calling thread when the shared metadata cache has loaded every table, and on a new
 * background thread otherwise. Each call then derives a filtered view from that cached list, using
 * the root's current type filter and table name filters, so a filter change needs no refetch.
 */
package t3.utils.export.tabletree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

import t3.utils.NamedThread;
import t3.utils.gui.TreeElement;
import app.utils.search.KeywordIndex;
import app.utils.search.SearchIndex;

abstract class AbstractTableNode extends TreeItemBase {
  final RootNode root;
  /**
   * Raw, unfiltered children, created on the first getChildrenFuture call and reused after that;
   * hasChildren also reads it.
   */
  private CompletableFuture childrenFuture;
  
  AbstractTableNode(RootNode root) {
    this.root = root;
  }
  
  @Override
  public final CompletableFuture getChildrenFuture() {
    if(childrenFuture == null) {
      childrenFuture = new CompletableFuture();
      // getNow(false) yields true only once the cache has finished its full up-front load. In that
      // case fetchChildren works from memory; otherwise it may query the database, so it is moved
      // off the caller's thread.
      if((Boolean) root.metadata.getLoadFuture().getNow(false)) {
        try {
          childrenFuture.complete(fetchChildren(root.metadata));
        } catch(Exception ex) {
          childrenFuture.completeExceptionally(ex);
        }
      } else {
        new NamedThread(() -> {
          try {
            childrenFuture.complete(fetchChildren(root.metadata));
          } catch(Exception ex) {
            childrenFuture.completeExceptionally(ex);
          }
        }, RootNode.class.getSimpleName() + " - fetch SQL tables").start();    
      }
    }
    
    // A new derived future is returned on each call, so filters set on the root after the fetch
    // still apply.
    return childrenFuture.thenApply((Function<List, List>) list -> {
      if(root.typeFilter != TableTypeFilter.ALL) {
        list = (List)list.stream().filter(node -> {
          if(node instanceof TableNode) {
            return root.typeFilter.matchesFilter(((TableNode)node).tableType);
          } else if(node instanceof TableItem2) {
            return root.typeFilter.matchesFilter(((TableItem2)node).table.getType());
          } else {
            return true;
          }
        }).collect(Collectors.toList());
      }

      List<String> filters = root.tableNameFilters;
      if(filters == null) {
        filters = Collections.EMPTY_LIST;
      }
      // Blank entries are dropped, e.g. ["", " ", "cust"] leaves ["cust"]; with nothing left, the
      // type-filtered list is returned as is.
      List nonBlankFilters = (List) filters.stream().filter(StringUtils::isNotBlank).collect(Collectors.toList());
      
      if(nonBlankFilters.isEmpty()) {
        return list;
      }
      
      // With name filters active, type nodes without any remaining tables are hidden
      if (list.stream().anyMatch(node -> node instanceof TableNode)) {
        List emptyTables = new ArrayList();
        Iterator iter = list.iterator();
        while(iter.hasNext()) {
          TreeElement node = (TreeElement)iter.next();
          // Emptiness is only checked once all tables are cached, so get() reads data built from
          // memory; before that, no type folder is hidden. Each child future applies the same
          // filters, so an empty result means no table survived them.
          if((Boolean) root.metadata.getLoadFuture().getNow(false)) {
            Object placeholder = null;
            List children;
            try {
              children = (List)node.getChildrenFuture().get();
            } catch (InterruptedException|ExecutionException ex) {
              // A child that failed to load is skipped and therefore stays visible.
              continue;
            } 
            
              if(children == null || children.isEmpty()) {
                emptyTables.add(node);
              }
            
          }
        }

        return (List) list.stream().filter(node -> {
          if(node instanceof TableNode) {
            return !emptyTables.contains(node);
          }
          return true;
        }).collect(Collectors.toList());
        
      }
      
      
      // Reached only for lists with no TableNode entries, such as a type folder's table items.
      List<TableItem2> tableItems = (List<TableItem2>) list.stream()
              .filter(TableItem2.class::isInstance)
              .map(TableItem2.class::cast)
              .collect(Collectors.toList());

      Map<TableItem2, List<String>> map = new HashMap<>();
      for(TableItem2 tableItem : tableItems) {
        map.put(tableItem, tableItem.table.getSearchTerms());
      }

      SearchIndex index = new KeywordIndex();
      index.index(map.entrySet());
      // Matches are looked up by TableItem2 equality, which compares only the table record.
      HashSet matches = new HashSet<>(index.search(nonBlankFilters));
      return (List) list.stream().filter(node -> {
                  if(node instanceof TableItem2) {
                    return matches.contains(node);
                  }
                  return true;
                }).collect(Collectors.toList());
    });
  }
  
  protected abstract List fetchChildren(MetadataCache metadata);
  
  @Override
  public boolean hasChildren() {
    // Unknown children are reported as present so the node can still be expanded; this method does
    // not start a fetch.
    if(childrenFuture == null || !childrenFuture.isDone()) {
      return true;
    }
    
    try {
      // Counts the raw children, before any type or name filtering.
      List children = (List) childrenFuture.get();
      return !children.isEmpty();
    } catch (InterruptedException|ExecutionException ex) {
      // A failed fetch shows the node as childless.
      return false;
    }
  }
}
