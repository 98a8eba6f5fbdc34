/*
 * Backs an editable tree column whose choices are ConflictResolution values. getElements offers
 * the full value list, and getOptionValue reads an item's current choice from the shared resolver.
 * setOptionValue writes a choice into the resolver's resolutions map, keyed by node. Rendering
 * depends on call order: resolveMetadata records the last TreeNode2 it saw, and getText, through
 * textFor, uses that node to pick folder or file wording.
 */
package app.ui.providers;

import java.util.Objects;

import org.eclipse.jface.viewers.ColumnViewer;

import app.explorer.nodes.ResourceNode;
import app.explorer.nodes.TreeNode2;
import t3.utils.swt.TreeProvider;

public class MetadataColumnProvider extends TreeProvider {

	public MetadataColumnProvider(ConflictResolutionTree resolver, ColumnViewer viewer) {
		super(viewer);
		this.resolver = resolver;
	}

	final ConflictResolutionTree resolver;

	/**
	 * Last TreeNode2 passed to resolveMetadata. While it is null, textFor falls back to file
	 * wording.
	 */
	private TreeNode2 folder;

	protected String textFor(ConflictResolution resolution) {
		// A null resolution is displayed as KEEP_EXISTING instead of failing.
		resolution = Objects.requireNonNullElse(resolution, ConflictResolution.KEEP_EXISTING);
		return folder == null || !folder.isContainer() ? resolution.getTextToDisplay()
				: resolution.getTextToDisplayFolder();
	}

	protected ConflictResolution resolveMetadata(Object item) {
		if (item instanceof TreeNode2)
			folder = (TreeNode2) item; // remembered so textFor can use the folder wording
		return resolver.resolutionFor(item);
	}

	protected void storeMetadata(Object item, ConflictResolution resolution) {
		// Only ResourceNode items are stored, keyed by getKey(). A choice made for any other item
		// is not written anywhere.
		if (item instanceof ResourceNode) {
			var node = (ResourceNode) item;
			resolver.resolutions.put(node.getKey(), resolution);
		}
	}

	/**
	 * Every object gets the same value list, and obj is not consulted.
	 */
	protected ConflictResolution[] valuesFor(Object obj) {
		return ConflictResolution.getValues();
	}

	@Override
	protected Object[] getElements(Object element) {

		return valuesFor(element);
	}

	@Override
	protected void setOptionValue(Object element, Object userInputValue) {
		storeMetadata(element, (ConflictResolution) userInputValue);
	}

	@Override
	protected Object getOptionValue(Object element) {
		return resolveMetadata(element);
	}

	@Override
	protected String getText(Object displayValue) {
		return textFor((ConflictResolution) displayValue);
	}

}
