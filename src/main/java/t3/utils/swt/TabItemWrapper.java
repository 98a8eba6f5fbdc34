/*
 * A tab item whose text passes through ResultAdapter.format (with false) before it is stored, and
 * whose tool tip is ResultAdapter.tooltip.
 */
package t3.utils.swt;

import org.eclipse.swt.custom.CTabFolder;

class TabItemWrapper extends t3.utils.swt.tabs.TabItemBase {
    final ResultAdapter adapter;

    TabItemWrapper(ResultAdapter ra, CTabFolder folder, int style, int index) {
        super(folder, style, index);
        adapter = ra;
    }

    @Override
    public void setText(String text) {
        super.setText(adapter.format(this, text, false));
    }

    @Override
    public String getToolTipText() {
        return adapter.tooltip(this);
    }
}
