/*
 * Specialises the query results view for the aggregation editor: its toolbar gets a Refresh
 * button, rerun goes to the supplied refresher, and its result views share keyboard shortcuts that
 * call back into the owning AggregationPanel. The editor and refresher fields are assigned after
 * the superclass constructor returns, and the code here reads them only when a shortcut fires or
 * rerun is called.
 */
package t3.eldanex.gui.aggregation;

import com.mongodb.client.MongoCursor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.docsview.DocsViewMode;
import app.utils.docsview.FilterQuery;
import t3.utils.docsview.base.QueryDocsComposite;
import t3.utils.LicenseFeature;
import t3.utils.accel.ActionIds;
import t3.utils.accel.KeyListeners;
import t3.utils.accel.ShortcutTable;
import t3.utils.query.model.AggregateQuery;
import t3.utils.settings.ViewSettings;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.ad.enums.ViewType;
import t3.utils.swt.WidgetUtils;

public class AggregationToolbarPanel extends QueryDocsComposite {
	
	protected AggregationPanel editor;
	protected Runnable refresher;
	protected ToolItem refreshItem;
	
	public AggregationToolbarPanel
	(final Composite parent, final AggregateQuery query, final AggregateQuery baseQuery,
			final MongoCursor cursor, final ViewSettings qpSettings, final AggregationPanel editor, final Runnable refresher,
			final ViewType viewType, final int vertBtnAlign) {
		super(parent, DocsViewMode.AGGREGATION, query, baseQuery, cursor, qpSettings, viewType, null, vertBtnAlign, LicenseFeature.AGGREGATION_EDITOR);
		this.editor = editor;
		this.refresher = refresher;
	}
	
	@Override
	protected void configureMenu(final Menu menu, final FilterQuery query) {
		// Both flags are set on the query before the base menu is built from it, so the base sees
		// refresh switched on and refreshDoc switched off.
		query.setRefresh(true);
		query.setRefreshDoc(false);
		super.configureMenu(menu, query);
	}
	
	@Override
	protected void createToolItems() {
		// The Refresh button is created ahead of the base items, and its clicks go to an ApplyTask
		// bound to this panel.
		refreshItem = new ToolItem(toolBar, SWT.PUSH);
		refreshItem.setImage(IconRegistry2.getIcon(IconKey.Refresh));
		refreshItem.setToolTipText("Refresh");
		refreshItem.addSelectionListener(new ApplyTask(this));
		toolItems.add(new ToolItem(toolBar, SWT.PUSH));
		super.createToolItems();
	}
	
	@Override
	public void rerun() {
		// Does nothing when canRefresh refuses or when no refresher was given; otherwise the whole
		// refresh is delegated to the refresher.
		if (!canRefresh())
			return;
		if (refresher != null)
			refresher.run();
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// refreshItem is kept outside toolItems, so it is switched here explicitly, after the base
		// call.
		refreshItem.setEnabled(enabled);
	}
	
	@Override protected void init() {
		// One shortcut table serves every view: the tree and text views get it directly, the table
		// view gets it through a KeyDown listener wrapped in KeyListenerBinder, and the results
		// control gets its own key listener. The same keys therefore work whichever view has
		// focus.
		final ShortcutTable st = createAccelerators();
		KeyListeners.attach
		(docsViews.getTreeView().getControl(), st);
		KeyListeners.attach
		(docsViews.getTextView().getTextWidget(), st);
		final KeyListener listener = KeyListeners
				.keyListener(st);
		docsViews.getTableView().addListener
		(SWT.KeyDown, new KeyListenerBinder(this, listener));
		resultsControl.addKeyListener(KeyListeners.keyListener(st));
	}
	
	protected ShortcutTable createAccelerators
	() {
		// The lambdas read editor only when a shortcut fires, so the bindings act on whatever
		// panel the field holds at that moment; addNewStage always receives true.
		final ShortcutTable shortcutTable = new ShortcutTable();
		shortcutTable.bindingFor
		(ActionIds.AGGREGATION_RUN_PIPELINE).action
		(() -> editor.runPipeline());
		shortcutTable.bindingFor
		(ActionIds.AGGREGATION_ADD_NEW_STAGE).action
		(() -> editor.addNewStage
		(true));
		return shortcutTable;
	}
	
}
