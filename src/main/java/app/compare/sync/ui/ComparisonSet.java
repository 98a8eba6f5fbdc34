/*
 * Holds the set of source-to-target collection comparisons behind a compare view and keeps them in
 * step with two tree viewers and a table viewer. Entries are added, found and removed by the tree
 * item data they point at, and most lookups look only at entries that pass isValid.
 * restoreComparisons expands the database nodes named by saved entries, then runs a background job
 * whose finish callback rebuilds the entries against the reloaded trees and refreshes the table.
 * toMap and fromMap turn the set into a versioned map and back, and copy uses that round trip.
 */
package app.compare.sync.ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TreeItem;

import app.evnorio.CollectionConfig;
import app.evnorio.ComparisonConfig;
import app.evnorio.FieldFilterMode;
import app.compare.sync.ui.model.ComparisonEntry;
import app.util.CompareCallback;
import t3.utils.NamedThread;
import t3.utils.gui.ColorRegistry;
import t3.utils.gui.theming.ThemeManager;
import app.util.model.CollectionInfo;
import app.util.model.DatabaseNode;
import t3.utils.swt.WidgetUtils;

public class ComparisonSet {

	/**
	 * Written under "version" by toMap; fromMap sends a map carrying this value to the current
	 * reader and any other value to the legacy reader.
	 */
	private static final int VERSION = 2;

	/**
	 * Colors built by buildVariants and handed to each new or rebuilt entry; it is cleared and
	 * refilled in place, so the list object itself never changes.
	 */
	private final List variants = new ArrayList<>();
	private List<ComparisonEntry> comparisons = new ArrayList<>();
	/**
	 * Holds UUID values, as toMap casts it; it may be null until set, and toMap writes null as an
	 * empty list.
	 */
	private List sourceConnectionIds;
	private List targetConnectionIds;
	/**
	 * Cleared by cancelRestore after cancelling; transient so it is left out of Java
	 * serialization.
	 */
	private transient RestoreJob restoreJob = null;

	public ComparisonSet() {
		super();
		buildVariants();
	}

	/**
	 * The entries are copied through ComparisonEntry.copy(), but both connection id lists are
	 * shared by reference with the source set.
	 */
	public ComparisonSet(ComparisonSet comparisonSet) {
		this();
		for (ComparisonEntry comparisonEntry : comparisonSet.comparisons) {
			ComparisonEntry copy = new ComparisonEntry(comparisonEntry.copy());
			comparisons.add(copy);
		}

		this.sourceConnectionIds = comparisonSet.sourceConnectionIds;
		this.targetConnectionIds = comparisonSet.targetConnectionIds;
	}

	public List getSourceConnectionIds() {
		return sourceConnectionIds;
	}

	public List getTargetConnectionIds() {
		return targetConnectionIds;
	}

	public void setSourceConnectionIds(List sourceConnectionId) {
		this.sourceConnectionIds = sourceConnectionId;
	}

	public void setTargetConnectionIds(List targetConnectionId) {
		this.targetConnectionIds = targetConnectionId;
	}

	/**
	 * Build the color variants handed to the comparisons.
	 * They are darkened by the brightness base of the current theme.
	 */
	public void buildVariants() {
		// Clearing first keeps a second call, for example from reset after a theme change, from
		// adding the colors again.
		variants.clear();
		int base = ThemeManager.DarkModeCheck.getBrightnessBase();
		int x0 = 188;
		int xStep = 50;
		int xSel = 25;
		int y0 = 182;
		int yStep = 50;
		int ySel = 25;
		int z0 = 170;
		int zStep = 50;
		int zSel = 25;
		// Each channel has a high flag (x, y, z) and a select flag (a, b, c), looped as a, b, c
		// and then x, y, z counting down, which fixes the order of the list.
		for (int a = 0; a <= 1; a++)
			for (int b = 0; b <= 1; b++)
				for (int c = 0; c <= 1; c++)
					for (int x = 1; x >= 0; x--) {
						for (int y = 1; y >= 0; y--) {
							for (int z = 1; z >= 0; z--) {
								// Exclude any saturated R, G or B variant
								if (x == 1 && a == 1) {
									continue;
								}
								if (y == 1 && b == 1) {
									continue;
								}
								if (z == 1 && c == 1) {
									continue;
								}

								// Exclude gray variants
								if (x == y && y == z && a == b && b == c) {
									continue;
								}

								// With base 0, red is 238 for x=1, 213 for a=1 and 188 for
								// neither. Green gives 232, 207 or 182, and blue gives 220, 195 or
								// 170. Math.max keeps a large base from going negative: with base
								// 200, 188 - 200 clamps to 0.
								int red = Math.max(0, x0 + xStep * x + xSel * a - base);
								int green = Math.max(0, y0 + yStep * y + ySel * b - base);
								int blue = Math.max(0, z0 + zStep * z + zSel * c - base);
								variants.add(ColorRegistry.getColor(red, green, blue));
							}
						}
					}
	}

	/**
	 * True when every child collection of the node is the data of some entry's left item; this
	 * checks all entries, not only enabled ones. A node with no children gives true.
	 */
	public boolean containsAllItems(DatabaseNode treeItem) {
		boolean contains = true;
		for (CollectionInfo ci : (List<CollectionInfo>) treeItem.getChildren()) {
			boolean found = false;
			for (ComparisonEntry comparisonEntry : comparisons) {
				TreeItem leftItem = comparisonEntry.getLeftItem();
				if (ci.equals(leftItem.getData())) {
					found = true;
					break;
				}
			}
			if (!found) {
				contains = false;
				break;
			}
		}

		return contains;
	}

	/**
	 * Only enabled entries count, and matching uses equals on the left item's data.
	 */
	public boolean containsItem(CollectionInfo item) {
		for (ComparisonEntry comparisonEntry : getEnabledComparisons()) {
			if (item.equals(comparisonEntry.getLeftItem().getData())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Compares by getKey against both sides of each enabled entry. The scan stops and returns
	 * false as soon as an entry's left or right item is unusable, before later entries are looked
	 * at.
	 */
	public boolean containsName(CollectionInfo sourceItem) {
		String targetKey = sourceItem.getKey();
		for (ComparisonEntry comparisonEntry : getEnabledComparisons()) {

			TreeItem leftItem = comparisonEntry.getLeftItem();
			if (WidgetUtils.isUnusable(leftItem)) {
				return false;
			}

			if (targetKey.equals(((CollectionInfo) leftItem.getData()).getKey())) {
				return true;
			}

			TreeItem rightItem = comparisonEntry.getRightItem();
			if (WidgetUtils.isUnusable(rightItem)) {
				return false;
			}

			if (targetKey.equals(((CollectionInfo) rightItem.getData()).getKey())) {
				return true;
			}

		}

		return false;
	}

	/**
	 * First gathers the target collections whose name equals some source collection name. Example:
	 * source {a, b} and target {b, c} give [target b]. The result is true if each of those is the
	 * right-item data of an enabled entry with a usable right item, and true as well when no names
	 * match.
	 */
	public boolean containsAllMatching(DatabaseNode sourceDatabase, DatabaseNode targetDatabase) {
		List<CollectionInfo> items = new ArrayList<>();
		for (CollectionInfo sc : (List<CollectionInfo>) sourceDatabase.getChildren()) {
			for (CollectionInfo tc : (List<CollectionInfo>) targetDatabase.getChildren()) {
				if (Objects.equals(sc.getName(), tc.getName())) {
					items.add(tc);
				}
			}
		}

		boolean contains = true;
		for (CollectionInfo ci : items) {
			boolean found = false;
			for (ComparisonEntry comparisonEntry : getEnabledComparisons()) {
				TreeItem rightItem = comparisonEntry.getRightItem();
				if (WidgetUtils.isUnusable(rightItem)) {
					continue;
				}

				if (ci.equals(rightItem.getData())) {
					found = true;
					break;
				}
			}
			if (!found) {
				contains = false;
				break;
			}
		}

		return contains;
	}

	public boolean containsRightItem(CollectionInfo item) {
		for (ComparisonEntry comparisonEntry : comparisons) {
			if (item.equals(comparisonEntry.getRightItem().getData())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Skips the add only when an enabled entry already pairs these exact tree items, so a
	 * duplicate of a disabled entry is still added. The new entry starts with the fixed defaults
	 * shown, including FieldFilterMode.ALL_FIELDS.
	 */
	public void addComparison(TreeItem leftItem, TreeItem rightItem) {
		for (ComparisonEntry comparisonEntry : getEnabledComparisons()) {
			if (comparisonEntry.getLeftItem().equals(leftItem) && comparisonEntry.getRightItem().equals(rightItem)) {
				return;
			}
		}
		comparisons.add(new ComparisonEntry(leftItem, "{}",     "{}",    rightItem, "{}",    "{}",      true,          null,    FieldFilterMode.ALL_FIELDS,  null,         null,   variants));
	}

	public void refreshTable(TableViewer tableViewer) {
		// Sorts the shared list in place, so the order also changes for getComparisons callers and
		// for toMap.
		Collections.sort(comparisons, new ComparisonSorter(this));
		tableViewer.setInput(comparisons);
	}

	public List<ComparisonEntry> getComparisons() {
		return comparisons;
	}

	/**
	 * Replaces the list reference, so lists got earlier from getComparisons no longer track this
	 * set.
	 */
	public void setComparisons(List<ComparisonEntry> comparisons) {
		this.comparisons = comparisons;
	}

	/**
	 * Return the enabled items
	 */
	public List<ComparisonEntry> getEnabledComparisons() {
		// Builds a new filtered list on each call; adding to or removing from it leaves the set
		// unchanged.
		return comparisons.stream().filter(ComparisonEntry::isValid).collect(Collectors.toList());
	}

	/**
	 * Returns the first enabled entry whose usable left item holds this data, or null, including
	 * for a null argument.
	 */
	public ComparisonEntry findLeft(CollectionInfo leftItem) {
		if (leftItem != null) {
			for (ComparisonEntry comparisonEntry : getEnabledComparisons()) {
				TreeItem searchItem = comparisonEntry.getLeftItem();
				if (WidgetUtils.isUsable(searchItem)) {
					if (leftItem.equals(searchItem.getData())) {
						return comparisonEntry;
					}
				}
			}
		}
		return null;
	}

	public ComparisonEntry findRight(CollectionInfo rightItem) {
		if (rightItem != null) {
			for (ComparisonEntry comparisonEntry : getEnabledComparisons()) {
				TreeItem searchItem = comparisonEntry.getRightItem();
				if (WidgetUtils.isUsable(searchItem)) {
					if (rightItem.equals(searchItem.getData())) {
						return comparisonEntry;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Only the first matching entry is removed. Both of its tree items get the system list
	 * background back before removal, and entries with a null item on either side are skipped.
	 */
	public void removeLeft(CollectionInfo leftItem) {
		if (leftItem == null) {
			return;
		}

		Iterator<ComparisonEntry> it = comparisons.iterator();
		while (it.hasNext()) {
			ComparisonEntry ce = it.next();
			if (ce.getLeftItem() != null && ce.getRightItem() != null) {
				if (leftItem.equals(ce.getLeftItem().getData())) {
					ce.getLeftItem().setBackground(ce.getLeftItem().getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
					ce.getRightItem().setBackground(ce.getRightItem().getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
					it.remove();
					break;
				}
			}
		}
	}

	/**
	 * Mirrors removeLeft, but matches on the right item's data.
	 */
	public void removeRight(CollectionInfo rightItem) {
		if (rightItem == null) {
			return;
		}

		Iterator<ComparisonEntry> it = comparisons.iterator();
		while (it.hasNext()) {
			ComparisonEntry ce = it.next();
			if (ce.getLeftItem() != null && ce.getRightItem() != null) {
				if (rightItem.equals(ce.getRightItem().getData())) {
					ce.getLeftItem().setBackground(ce.getLeftItem().getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
					ce.getRightItem().setBackground(ce.getRightItem().getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
					it.remove();
					break;
				}
			}
		}
	}

	public void remove(ComparisonEntry ce) {
		comparisons.remove(ce);
	}

	public void cancelRestore() {
		if (restoreJob != null) {
			restoreJob.cancel();
			restoreJob = null;
		}
	}

	/**
	 * Cancels any restore first, so its finish callback does not refill the list being emptied. It
	 * removes from a snapshot to avoid changing the list while iterating it, rebuilds the colors
	 * for the current theme and then shows the empty table.
	 */
	public void reset(TableViewer tableViewer) {

		cancelRestore();

		for (ComparisonEntry ce : new ArrayList<>(comparisons)) {
			remove(ce);
		}
		buildVariants();
		refreshTable(tableViewer);
	}

	/**
	 * Ordering matters here: the saved database nodes are expanded and the trees refreshed before
	 * the job starts, and entries are rebuilt only in its finish callback, once the job has worked
	 * through the expanded nodes.
	 */
	public void restoreComparisons(TreeViewer sourceTreeViewer, TreeViewer targetTreeViewer, TableViewer tableViewer, Composite canvas) {

		// This local shadows the field, so the started job is not stored where cancelRestore
		// looks.
		RestoreJob restoreJob = new RestoreJob(sourceTreeViewer.getTree().getDisplay());
		List<DatabaseNode> leftExpandedItems = new ArrayList<>();
		List<DatabaseNode> rightExpandedItems = new ArrayList<>();

		for (ComparisonEntry comparisonEntry : comparisons) {
			TreeItem sourceTreeItem = CompareCallback.findItem(sourceTreeViewer.getTree().getItems(), comparisonEntry.getSourceConfig().getConnectionId(), comparisonEntry.getSourceConfig().getDatabaseName());
			if (sourceTreeItem != null) {
				if (sourceTreeItem.getData() instanceof DatabaseNode) {
					DatabaseNode databaseNode = (DatabaseNode) sourceTreeItem.getData();
					sourceTreeViewer.setExpandedState(databaseNode, true);
					// The parent is expanded as well, so the database node is reachable in the
					// tree.
					sourceTreeViewer.setExpandedState(databaseNode.getParentItem(), true);
					leftExpandedItems.add(databaseNode);
				}
			}

			TreeItem targetTreeItem = CompareCallback.findItem(targetTreeViewer.getTree().getItems(), comparisonEntry.getTargetConfig().getConnectionId(), comparisonEntry.getTargetConfig().getDatabaseName());
			if (targetTreeItem != null) {
				if (targetTreeItem.getData() instanceof DatabaseNode) {
					DatabaseNode databaseNode = (DatabaseNode) targetTreeItem.getData();
					targetTreeViewer.setExpandedState(databaseNode, true);
					targetTreeViewer.setExpandedState(databaseNode.getParentItem(), true);
					rightExpandedItems.add(databaseNode);
				}
			}
		}
		sourceTreeViewer.refresh();
		targetTreeViewer.refresh();

		restoreJob.setLeftExpandedItems(leftExpandedItems);
		restoreJob.setRightExpandedItems(rightExpandedItems);
		restoreJob.setOnFinished(() -> {
			// The callback can fire after the view is closed, so a disposed source tree ends it
			// without touching the widgets.
			if (sourceTreeViewer.getTree().isDisposed()) {
				return;
			}
			// Entries are ComparisonConfig values, so the current list serves as the config source
			// for the rebuild.
			List<ComparisonEntry> restored = rebuildComparisons(sourceTreeViewer, targetTreeViewer, comparisons);

			// When nothing could be restored, the current comparisons are kept.
			if (!restored.isEmpty()) {
				comparisons.clear();
				comparisons.addAll(restored);
			}

			refreshTable(tableViewer);
			sourceTreeViewer.getTree().redraw();
			targetTreeViewer.getTree().redraw();
		});
		new NamedThread(restoreJob, "ComparisonSet::restoreComparisons").start();
	}

	/**
	 * Builds one entry per config, looking up each side's tree item by connection id, database and
	 * collection name; a lookup that finds nothing is passed on as it is. Every field of the
	 * config is carried over, together with the current colors.
	 */
	public List rebuildComparisons(TreeViewer sourceTreeViewer, TreeViewer targetTreeViewer, List<? extends ComparisonConfig> comparisons) {
		List<ComparisonEntry> containers = new ArrayList<>();
		for (ComparisonConfig comparisonConfig : comparisons) {
			CollectionConfig sourceConfig = comparisonConfig.getSourceConfig();
			CollectionConfig targetConfig = comparisonConfig.getTargetConfig();

			TreeItem leftItem = CompareCallback.findItem(sourceTreeViewer.getTree().getItems(), comparisonConfig.getSourceConfig().getConnectionId(), sourceConfig.getDatabaseName(), sourceConfig.getCollectionName());
			TreeItem rightItem = CompareCallback.findItem(targetTreeViewer.getTree().getItems(), comparisonConfig.getTargetConfig().getConnectionId(), targetConfig.getDatabaseName(), targetConfig.getCollectionName());

			ComparisonEntry comparisonEntry = new ComparisonEntry(
					leftItem,
					sourceConfig,
					rightItem,
					targetConfig,
					comparisonConfig.isMatchOnId(),
					comparisonConfig.getMatchFields(),
					comparisonConfig.getCompareMode(),
					comparisonConfig.getComparisonFields(),
					comparisonConfig.getIgnoredFields(),
					comparisonConfig.getBatchSize(),
					comparisonConfig.isNumbersEqual(),
					comparisonConfig.isCompareFloatsWithTolerance(),
					comparisonConfig.getFloatComparisonTolerance(),
					variants,
					comparisonConfig.isTreatNullAsMissing());

			containers.add(comparisonEntry);
		}
		return containers;
	}

	/**
	 * Gives one line per entry after a heading, in the form
	 * connection.database.collection->connection.database.collection.
	 */
	public String describe() {
		StringBuilder sb = new StringBuilder();
		sb.append("Comparisons:");
		for (ComparisonEntry c : comparisons) {
			CollectionConfig source = c.getSourceConfig();
			CollectionConfig target = c.getTargetConfig();
			sb.append("\n");
			sb.append(source.getConnectionName());
			sb.append(".");
			sb.append(source.getDatabaseName());
			sb.append("." );
			sb.append(source.getCollectionName());
			sb.append("->");
			sb.append(target.getConnectionName());
			sb.append(".");
			sb.append(target.getDatabaseName());
			sb.append(".");
			sb.append(target.getCollectionName());
					
		}
		return sb.toString();
	}

	/**
	 * Create a copy of the configuration by serializing to/from a map.
	 */
	public ComparisonSet copy() {
		Map map = toMap();
		return fromMap(map);
	}

	/**
	 * UUIDs are written as strings, and each entry is stored through ComparisonConfig.toMap in the
	 * current list order.
	 */
	public Map toMap() {
		Map map = new HashMap<>();
		map.put("version", VERSION);

		// Write the connection IDs associated with the source and target databases.
		List sourceIds = new ArrayList<>();
		if (sourceConnectionIds != null) {
			for (UUID sourceConnectionId : (List<UUID>) sourceConnectionIds) {
				sourceIds.add(sourceConnectionId.toString());
			}
		}
		map.put("sourceConnectionIds", sourceIds);

		List targetIds = new ArrayList<>();
		if (targetConnectionIds != null) {
			for (UUID destConnectionId : (List<UUID>) targetConnectionIds) {
				targetIds.add(destConnectionId.toString());
			}
		}
		map.put("targetConnectionIds", targetIds);

		List comparisonConfigs = new ArrayList();
		for (ComparisonConfig comparison : comparisons) {
			comparisonConfigs.add(comparison.toMap());
		}
		map.put("comparisonConfigs", comparisonConfigs);

		return map;
	}

	public static ComparisonSet fromMap(Map map) {
		// A map without "version" counts as version 1 and goes to the legacy reader.
		int version = (Integer) map.getOrDefault("version", 1);
		if (version == VERSION) {
			return fromVersion2Map(map);
		} else {
			return fromLegacyMap(map);
		}
	}

	/**
	 * Expects all three list keys to be present, and each id string must parse as a UUID.
	 */
	private static ComparisonSet fromVersion2Map(Map map) {
		ComparisonSet comparisonSet = new ComparisonSet();

		List sourceConnectionIds = new ArrayList<>();
		for (String sourceConnectionId : (List<String>) map.get("sourceConnectionIds")) {
			sourceConnectionIds.add(UUID.fromString(sourceConnectionId));
		}
		comparisonSet.setSourceConnectionIds(sourceConnectionIds);

		List destConnectionIds = new ArrayList<>();
		for (String destConnectionId : (List<String>) map.get("targetConnectionIds")) {
			destConnectionIds.add(UUID.fromString(destConnectionId));
		}
		comparisonSet.setTargetConnectionIds(destConnectionIds);

		List<ComparisonEntry> comparisonEntries = new ArrayList<>();
		for (Map comparisonMap : (List<Map>) map.get("comparisonConfigs")) {
			ComparisonConfig comparisonConfig = ComparisonConfig.fromMap(comparisonMap);
			comparisonEntries.add(new ComparisonEntry(comparisonConfig));
		}

		comparisonSet.setComparisons(comparisonEntries);

		return comparisonSet;
	}

	/**
	 * Reads single ids under the singular keys. A missing key gives an empty list and a null id,
	 * which is then passed to ComparisonConfig.fromVersionedMap for every entry.
	 */
	private static ComparisonSet fromLegacyMap(Map map) {
		ComparisonSet comparisonSet = new ComparisonSet();

		List sourceConnectionIds = new ArrayList<>();
		UUID sourceConnectionId = null;
		if (map.containsKey("sourceConnectionId")) {
			sourceConnectionId = UUID.fromString((String) map.get("sourceConnectionId"));
			sourceConnectionIds.add(sourceConnectionId);
		}
		comparisonSet.setSourceConnectionIds(sourceConnectionIds);

		List destConnectionIds = new ArrayList<>();
		UUID destConnectionId = null;
		if (map.containsKey("targetConnectionId")) {
			destConnectionId = UUID.fromString((String) map.get("targetConnectionId"));
			destConnectionIds.add(destConnectionId);
		}
		comparisonSet.setTargetConnectionIds(destConnectionIds);

		List<ComparisonEntry> comparisonEntries = new ArrayList<>();
		for (Map comparisonMap : (List<Map>) map.get("comparisonConfigs")) {
			ComparisonConfig comparisonConfig = ComparisonConfig.fromVersionedMap(comparisonMap, sourceConnectionId, destConnectionId);
			comparisonEntries.add(new ComparisonEntry(comparisonConfig));
		}

		comparisonSet.setComparisons(comparisonEntries);

		return comparisonSet;
	}
}
