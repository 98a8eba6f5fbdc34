/*
 * Kinds of index-change notifications; IndexManager fires TIMESERIES_INDEX_MODIFIED through
 * IndexChangeNotifier.
 */
package t3.eldanex.gui.index;

public enum IndexEvent
{
  INDEX_INFO_CHANGED,
  INDEX_INFO_CHANGED_FORCEFUL,
  INDEX_COPIED,
  TIMESERIES_INDEX_MODIFIED,
}
