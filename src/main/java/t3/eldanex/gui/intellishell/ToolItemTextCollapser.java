/*
 * On each resize of the control it listens to, hides or restores the texts of a set of tool items,
 * depending on how wide a label turns out after relayout. The original texts are captured once at
 * construction, and restoring always puts back those captured texts.
 */
package t3.eldanex.gui.intellishell;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.swt.WidgetUtils;

class ToolItemTextCollapser extends ControlAdapter {
	final Map<ToolItem, String> originalTexts;
	final List<ToolItem> items;
	final Label label;
	final Composite composite;
	final int threshold;
	final Composite host;

	ToolItemTextCollapser(Composite host, List<ToolItem> items, Label label, Composite composite, int threshold) {
		this.host = host;
		this.items = items;
		this.label = label;
		this.composite = composite;
		this.threshold = threshold;
		// Collectors.toMap throws IllegalStateException if the list holds the same item twice.
		originalTexts = items.stream().collect(Collectors.toMap(Function.identity(), Item::getText));
	}

	@Override
	public void controlResized(final ControlEvent e) {
		final Label label = this.label;
		final List<ToolItem> list = this.items;
		final Composite composite = this.composite;
		final int threshold = this.threshold;

		// The check is deferred with asyncExec so it runs after the resize event; host is checked
		// first because it may be disposed by the time the code runs.
		WidgetUtils.asyncExec(() -> {

			if (host.isDisposed()) {
				return;
			}

			// The label is measured in the composite's layout for its new size, which may not be
			// laid out yet (a label never laid out reads 1 wide).
			composite.layout(true);
			int labelWidth = label.getBounds().width;
			// For widths from 2 up to threshold nothing changes, so the current state is kept.
			// Example: with threshold 100 and a label 80 wide, the texts stay as they are.
			if (labelWidth == 1) {
				list.forEach(item -> item.setText(""));
				composite.layout(true, true);
			} else if (labelWidth > threshold) {
				list.forEach(item -> item.setText(originalTexts.get(item)));
				composite.layout(true, true);
			}
		});
	}

}
