package t3.eldanex.gui.recent;

import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import t3.utils.AppPaths;
import t3.utils.JsonStore;
import t3.utils.properties.AppSettings;

/**
 * Base store for a bounded list of recent bookmarks persisted as JSON under the key from getKey();
 * items are kept sorted oldest first.
 */
public abstract class RecentItemStore
{
  private static final int DEFAULT_LIMIT = 100;
  
  private int limit;
  private final List<Bookmark> items;
  
  protected abstract String getKey();
  protected abstract String getFileName();
  protected abstract List createItems();
  
  protected RecentItemStore()
  {
    // A null result from createItems() yields an empty, modifiable list so later add/remove calls
    // work.
    this.items = Objects.requireNonNullElseGet(createItems(), ArrayList::new);
    final int limit = AppSettings.getInstance().getRecentItemLimit();
    // Zero or negative settings fall back to DEFAULT_LIMIT, so the limit is always at least 1.
    this.limit = limit <= 0 ? DEFAULT_LIMIT : limit;
    // Trimming happens before sorting, so surplus entries are dropped from the end of the loaded
    // order, not by age.
    trimToLimit();
    sortItems();
  }
  
  public List getItems()
  {
    return Collections.unmodifiableList(this.items);
  }
  
  /**
   * Replaces any existing equal bookmark, evicts the oldest when full, and returns false if the
   * item is null or the save fails.
   */
  public boolean add(final Bookmark item)
  {
    if (item == null)
    {
      return false;
    }
    
    // remove duplicates
    this.items.removeIf(i -> isSame(i, item));
    
    // add
    if (this.items.size() == this.limit)
    {
      // Index 0 is the oldest because the list is kept sorted by ascending timestamp.
      this.items.remove(0);
    }
    // The item stays in memory even when save() fails and false is returned.
    return this.items.add(item) && save();
  }
  
  /**
   * Remove items from the store and update the persistent file.
   *
   * @param items the items to remove
   *
   * @return {@code true} if any item has been removed and the store has been saved, {@code false} otherwise
   *
   * @see #save()
   */
  public boolean removeItems(final List items)
  {
    if (items == null || items.isEmpty())
    {
      return false;
    }
    
    // Counts input items that matched at least one entry, not the number of entries actually
    // removed.
    int count = 0;
    for (final Bookmark item : (List<Bookmark>) items)
    {
      if (this.items.removeIf(i -> isSame(i, item)))
      {
        ++count;
      }
    }
    
    if (count != items.size())
    {
      Logger.warn("Triggered to remove " + items.size() + " item(s), actually removed " + count + " item(s)");
    }
    return count > 0 && save();
  }
  
  /**
   * isSameAs for named items; it needs both names, and run histories hold unnamed items, which are
   * the same when their kind and text are.
   */
  private static boolean isSame(final Bookmark a, final Bookmark b)
  {
    if (a.getName() != null && b.getName() != null)
    {
      return a.isSameAs(b);
    }
    return Objects.equals(a, b) || Objects.equals(a.getTypeId(), b.getTypeId()) && Objects.equals(a.getText(), b.getText());
  }
  
  public static int getDefaultLimit()
  {
    return DEFAULT_LIMIT;
  }
  
  private void sortItems()
  {
    this.items.sort(Comparator.comparing(Bookmark::getTimestamp));
  }
  
  /**
   * Search for bookmarks matching the given filter.
   * <p>
   * The result list is sorted by {@link Bookmark#getTimestamp()} in descending order, so newest items come first.
   *
   * @param filter        the filter value
   * @param caseSensitive if case-sensitivity shall be taken into account when searching
   *
   * @return a new list of bookmarks, never {@code null}
   *
   * @see Bookmark
   * @see Bookmark#matches(String, boolean)
   */
  public List search(final String filter, final boolean caseSensitive)
  {
    if (filter == null)
    {
      return Collections.emptyList();
    }
    
    // sort newest entries first
    final List<Bookmark> temp = new ArrayList<>(this.items);
    temp.sort((a, b) -> b.getTimestamp().compareTo(a.getTimestamp()));
    if (filter.isEmpty())
    {
      return temp;
    }
    // Always returns a new modifiable list, even when nothing matches.
    return (List) temp.stream().filter(e -> e.matches(filter, caseSensitive)).collect(Collectors.toCollection(ArrayList::new));
  }
  
  public boolean clear()
  {
    this.items.clear();
    // The in-memory list is emptied even if writing the file fails.
    return save();
  }
  
  private void trimToLimit()
  {
    while (this.items.size() > this.limit)
    {
      this.items.remove(this.items.size() - 1);
    }
  }
  
  /**
   * Drops the oldest entries, unlike trimToLimit, which removes from the end.
   */
  private void trimFromStart()
  {
    while (this.items.size() > this.limit)
    {
      this.items.remove(0);
    }
  }
  
  public void setLimit(final int limit)
  {
    // Non-positive limits are ignored and the current limit is kept.
    if (limit <= 0)
    {
      return;
    }
    
    this.limit = limit;
    // finally also guarantees that the list won't grow larger than the given limit
    trimFromStart();
    sortItems();
    save();
  }
  
  protected List copyItems()
  {
    return new ArrayList<>(this.items);
  }
  
  /**
   * Load the persistent data from disk and return it.
   * <p>
   * This method simply invokes {@link JsonStore#load(java.nio.file.Path)} with {@link #getStorePath()}.
   *
   * @return the saved items, maybe {@code null}
   *
   * @see #save()
   */
  protected List loadSaved()
  {
    final Map table = JsonStore.getInstance().load(getStorePath());
    if (table != null)
    {
      final Object obj = table.get(getKey());
      if (obj instanceof List)
      {
        return new ArrayList<>((List) obj);
      }
    }
    return null;
  }
  
  protected boolean save()
  {
    // Sorting before serialising keeps the file in oldest-first order.
    sortItems();
    final Map table = new LinkedHashMap<>();
    final List itemMaps = new ArrayList<>();
    this.items.forEach(i -> itemMaps.add(i.toMap()));
    table.put(getKey(), itemMaps);
    return JsonStore.getInstance().save(getStorePath(), table);
  }
  
  protected Path getStorePath()
  {
    return AppPaths.resolvePath(getFileName());
  }
  
  /**
   * Gives undated bookmarks consecutive timestamps one millisecond apart, keeping their list
   * order; three missing get now, now+1ms and now+2ms.
   */
  protected List assignTimestamps(final List bookmarks)
  {
    final List<Bookmark> missing = ((List<Bookmark>) bookmarks).stream().filter(b -> b.getTimestamp() == null).collect(Collectors.toList());
    if (missing.isEmpty())
    {
      return bookmarks;
    }
    Instant timestamp = Instant.now();
    for (final Bookmark item : missing)
    {
      item.setTimestamp(timestamp);
      timestamp = timestamp.plusMillis(1);
    }
    return bookmarks;
  }
}
