/*
 * Shows each source of a SourceContext as a collapsible section of field selectors inside a
 * vertically scrolling area, under a header with a review link. createDialogArea adds the
 * description and calls buildLayout. buildLayout creates the header, the scroller and one section
 * per source through buildSourceSections. Only one section body is shown at a time: showSection
 * switches visibility and layout exclusion through toolItemsByPanel, and refreshLayout recomputes
 * the scroll size and scrolls the open section into view. On each resize, a headline label
 * rebuilds its server, database and collection path, shortening the parts that do not fit the
 * headline's width.
 */
package t3.eldanex.gui.dialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.eldanex.gui.chat.ConnectionInfo;
import t3.eldanex.gui.chat.SourceContext;
import t3.utils.Platform;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.WidgetFactory2;

public class SourceFieldsDialog extends BaseDialog {

	/**
	 * Joins the three path parts. truncateParts reserves this width twice, because three parts
	 * have two separators between them.
	 */
	private static final String PATH_SEPARATOR = " > ";
	
	/**
	 * Holds one SourceSectionPanel per source, in the same order as getSourceInfos.
	 */
	private List<SourceSectionPanel> selectors = new ArrayList<>();
	final Consumer resultConsumer;
	final SourceContext sourceModel;
	private ScrolledComposite scroller;
	private Composite contentPanel;
	/**
	 * Maps each section body to its expand button. showSection visits every entry, so each body's
	 * visibility, exclusion flag and button icon stay in step.
	 */
	private final Map<Composite, ToolItem> toolItemsByPanel = new HashMap<>();

	protected SourceFieldsDialog(Shell parentShell, SourceContext sourceModel,
			Consumer resultConsumer) {
		super(parentShell);
		this.sourceModel = sourceModel;
		this.resultConsumer = resultConsumer;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		getShell().setText("AI Helper Edit Source Fields");
		// The size hint of 436 by 417 pixels sets the preferred size of the selection area, and
		// the grab flags let it grow beyond that.
		var selectionArea = (Composite) super.createDialogArea(parent);
		selectionArea.setLayoutData(
				GridDataBuilder.createFilled().setGrabExcessSpace(true, true).setSizeHint(436, 417).build());

		var desc = new Label(selectionArea, SWT.WRAP);
		desc.setLayoutData(GridDataBuilder.createFilled().setAlignment(SWT.FILL, SWT.FILL)
				.setGrabExcessSpace(true, false).setSpan(2, 1).build());
		desc.setText(
				"Select the specific fields to incorporate into your prompt. The AI helper will generate queries based on the fields you choose.");

		buildLayout(selectionArea);

		return selectionArea;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createExtraButtons(parent);

		// The button order follows the platform: on Windows, Close comes before OK, and elsewhere
		// OK comes first. In both cases OK is the default button.
		if (Platform.isWindows()) {
			createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CLOSE_LABEL, false);
			createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		} else {
			createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
			createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CLOSE_LABEL, false);
		}
	}

	/**
	 * The content panel is filled with sections before updateScroll runs, because setMinSize
	 * measures that panel's preferred size.
	 */
	private void buildLayout(Composite parent) {
		// Main composite to hold content
		Composite mainComposite = new Composite(parent, SWT.NONE);
		mainComposite.setLayout(LayoutBuilder.create().build());
		mainComposite
				.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, true).build());
		// Two-column header row: title and review link
		Composite hostPanel = new Composite(mainComposite, SWT.NONE);
		hostPanel.setLayoutData(GridDataBuilder.createFilled().setAlignment(SWT.FILL, SWT.FILL)
				.setGrabExcessSpace(true, false).build());
		hostPanel.setLayout(LayoutBuilder.create().setColumns(2).build());
		Label headerLabel = new Label(hostPanel, SWT.NONE);
		headerLabel.setText("Source data");
		headerLabel.setLayoutData(GridDataBuilder.createFilled().setAlignment(SWT.FILL, SWT.FILL).build());
		headerLabel.setFont(
				JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
		// Link to review the prompt data
		var editLink = new Link(hostPanel, SWT.NONE);
		editLink.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).setAlignment(SWT.END, SWT.FILL).build());
		editLink.setText("<a>Review prompt data</a>");
		editLink.addSelectionListener(new StageNode(this));
		// Scrolled area for the content
		this.scroller = new ScrolledComposite(mainComposite, SWT.V_SCROLL);
		scroller
				.setLayoutData(GridDataBuilder.createFilled().setAlignment(SWT.FILL, SWT.BEGINNING).setGrabExcessSpace(true, true).build());
		this.contentPanel = new Composite(scroller, SWT.NONE);
		contentPanel.setLayout(LayoutBuilder.create().setMargins(0, 0).setSpacing(0, 0).setExtendedMargins(0, 0, 0, 0).build());
		contentPanel.setLayoutData(GridDataBuilder.createFilled().setAlignment(SWT.FILL, SWT.BEGINNING).setGrabExcessSpace(true, false).build());
		buildSourceSections(contentPanel);
		updateScroll();
		mainComposite.layout(true, true);
	}

	/**
	 * Builds one wrapper per source. The first section starts open; every other section starts
	 * hidden and excluded from the grid layout, so it takes no space.
	 */
	private void buildSourceSections(Composite parent) {
		for (int i = 0; i < sourceModel.getSourceInfos().size(); i++) {
			boolean first = (i == 0);
			// Wrapper composite to group source label + panel
			var wrapperSource = new Composite(parent, SWT.NONE);
			wrapperSource.setLayout(LayoutBuilder.create().setExtendedMargins(0, 0, 0, 0).setMargins(0, 0).setSpacing(0, 0).build());
			wrapperSource.setLayoutData(
					GridDataBuilder.createFilled().setAlignment(SWT.FILL, SWT.BEGINNING).setGrabExcessSpace(true, false).build());
			// Headline with the source label and an expand button
			var sourceHeadline = new Composite(wrapperSource, SWT.BORDER);
			sourceHeadline.setLayout(LayoutBuilder.create().setSpacing(5, 5).setColumns(2).build());
			sourceHeadline.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).build());
			var sourceLabel = new Label(sourceHeadline, SWT.NONE);
			sourceLabel.setLayoutData(GridDataBuilder.createFilled().setAlignment(SWT.BEGINNING, SWT.CENTER).setGrabExcessSpace(true, false).build());
			sourceLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
			// Add resize listener to update the label text
			int sourceIndex = i;
			// The label text is only set inside this listener, so it stays empty until the
			// headline's first resize. It is recomputed on each resize because truncation depends
			// on the headline's width.
			sourceHeadline.addListener(SWT.Resize, event -> updateSourceLabel(sourceIndex, sourceLabel));
			var toolBar = (ToolBar) WidgetFactory2.INSTANCE.createToolBar(sourceHeadline);
			// Expand/collapse button for the section
			var toolItem = new ToolItem(toolBar, SWT.PUSH);
			toolItem.setImage(IconRegistry2.getIcon(first ? IconKey.ExpandDown : IconKey.ExpandRight));

			var sectionData = new Composite(wrapperSource, SWT.BORDER);
			sectionData.setLayout(LayoutBuilder.create().setSpacing(5, 5).build());
			sectionData.setLayoutData(
					GridDataBuilder.createFilled().setGrabExcessSpace(true, false).setSpan(2, 1).build());
			sectionData.setVisible(first);
			// A hidden control still reserves space in GridLayout unless exclude is set.
			if (!first)
				((GridData) sectionData.getLayoutData()).exclude = true;

			// Registers the body under its button so that showSection and scrollToVisible can find
			// it.
			toolItemsByPanel.put(sectionData, toolItem);
			var panel = new SourceSectionPanel(sectionData, sourceModel.getSourceInfos().get(i));
			selectors.add(panel);

			toolItem.addSelectionListener(new SectionSelectionListener(this, sectionData));
		}

	}

	/**
	 * Builds a prefix from the 1-based index, so index 0 gives "Source 1: ". Null connection parts
	 * become empty strings. The visible text uses the shortened parts, while the tooltip keeps the
	 * full path.
	 */
	private void updateSourceLabel(int sourceIndex, Label sourceLabel) {
		ConnectionInfo conn = sourceModel.getSourceInfos().get(sourceIndex).getConnection();
		String prefix = String.format("Source %d: ", sourceIndex + 1);
		String[] parts = { nullToEmpty(conn.getServer()), nullToEmpty(conn.getDatabase()),
				nullToEmpty(conn.getCollection()) };
		String[] shortened = truncateParts(sourceLabel, parts, prefix);
		String displayText = prefix + String.join(PATH_SEPARATOR, shortened);
		sourceLabel.setText(displayText);
		sourceLabel.setToolTipText(prefix + String.join(PATH_SEPARATOR, parts));
		// Lays out the headline again so it adapts to the new label text.
		sourceLabel.getParent().layout(true, true);
	}

	/**
	 * Makes only the target visible and gives only its button the ExpandDown icon. If the target
	 * is not in the map, every section is hidden.
	 */
	final void showSection(Composite targetSection) {
		toolItemsByPanel.forEach((p, ti) -> {
			boolean visible = (p == targetSection);
			p.setVisible(visible);
			((GridData) p.getLayoutData()).exclude = !visible;
			ti.setImage(IconRegistry2.getIcon(visible ? IconKey.ExpandDown : IconKey.ExpandRight));
		});
	}

	/**
	 * Recomputes the scroll extent and then lays out the grandparent of the given composite,
	 * including all of its descendants.
	 */
	final void refreshLayout(Composite parent) {
		updateScroll();
		parent.getParent().layout(true, true);
	}

	/**
	 * Sets the minimum size to the content's preferred size, so the vertical scrollbar range
	 * matches the open section. It then scrolls to that section.
	 */
	private void updateScroll() {
		scroller.setContent(contentPanel);
		scroller.setExpandHorizontal(true);
		scroller.setExpandVertical(true);
		scroller.setMinSize(contentPanel.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		scroller.layout(true, true);
		scrollToVisible();
	}

	/**
	 * Scrolls to the first visible section body. If none is visible, it returns to the top.
	 */
	private void scrollToVisible() {
		toolItemsByPanel.keySet().stream().filter(Control::isVisible).findFirst()
				.ifPresentOrElse(this::scrollTo, () -> scroller.setOrigin(0, 0));
	}

	/**
	 * The offset comes from the difference between two display coordinates. It is reduced by 40
	 * pixels to keep some context above, and clamped at zero. For example, a body 250 pixels below
	 * the scroller's top gives origin y 210, and one 20 pixels below gives 0.
	 */
	private void scrollTo(Control target) {
		Point location = target.toDisplay(0, 0);
		Point parentLocation = scroller.toDisplay(0, 0);
		int x = location.x - parentLocation.x;
		int y = location.y - parentLocation.y;
		y = Math.max(0, y - 40);
		scroller.setOrigin(x, y);
	}

	/**
	 * The width left for the path is the parent width minus 40, the prefix and two separators. For
	 * example, 400 − 40 − 60 − 2×15 = 270. The GC is disposed after it is used for measuring.
	 */
	private String[] truncateParts(Label label, String[] parts, String prefix) {
		GC gc = new GC(label);
		gc.setFont(label.getFont());
		int availableWidth = label.getParent().getSize().x - 40;
		int prefixWidth = gc.stringExtent(prefix).x;
		int separatorWidth = gc.stringExtent(PATH_SEPARATOR).x;
		availableWidth -= prefixWidth + 2 * separatorWidth;
		int[] widths = measureWidths(gc, parts);
		String[] result = fitParts(gc, parts, widths, availableWidth);
		gc.dispose();
		return result;
	}

	private String nullToEmpty(String str) {
		return str != null ? str : "";
	}

	private int[] measureWidths(GC gc, String[] parts) {
		int[] widths = new int[parts.length];
		for (int i = 0; i < parts.length; i++)
			widths[i] = gc.stringExtent(parts[i]).x;
		return widths;
	}

	/**
	 * Works greedily from left to right: a part is kept whole if it fits into the width still
	 * unused, so a later, shorter part can fit after an earlier part overflowed. The width left
	 * over is then shared among the overflowing parts in proportion to their widths. For example,
	 * widths 100, 200 and 50 with 270 available: 100 and 50 fit, leaving 120, so the 200-wide part
	 * gets 120.
	 */
	private String[] fitParts(GC gc, String[] parts, int[] widths, int availableWidth) {
		String[] result = new String[parts.length];
		List<Integer> overflowIndices = new ArrayList<>();
		int usedWidth = 0;
		for (int i = 0; i < parts.length; i++)
			if (widths[i] <= availableWidth - usedWidth) {
				result[i] = parts[i];
				usedWidth += widths[i];
			} else {
				overflowIndices.add(i);
			}
		int totalOverflowWidth = overflowIndices.stream().mapToInt(i -> widths[i]).sum();
		int remainingWidth = availableWidth - usedWidth;
		// Share the remaining width among the parts that did not fit, proportional to their widths
		for (int i : overflowIndices) {
			int allocated = (int) (remainingWidth * ((double) widths[i] / totalOverflowWidth));
			result[i] = truncateText(gc, parts[i], allocated);
		}
		return result;
	}

	/**
	 * Returns the text unchanged if it fits. Otherwise it tries prefixes from longest to shortest
	 * and returns the first that fits together with the ellipsis. If even an empty prefix plus the
	 * ellipsis is too wide, it returns the ellipsis alone.
	 */
	private String truncateText(GC gc, String text, int maxWidth) {
		if (gc.stringExtent(text).x <= maxWidth)
			return text;
		String ellipsis = "...";
		int ellipsisWidth = gc.stringExtent(ellipsis).x;
		for (int i = text.length(); i >= 0; i--) {
			String subText = text.substring(0, i);
			if (gc.stringExtent(subText).x + ellipsisWidth <= maxWidth)
				return subText + ellipsis;
		}
		return ellipsis;
	}

}
