/*
 * A results view with its own Refresh button, whose content area is built by a ContentBuilder
 * passed in rather than by the view itself. The constructor forwards the query, count query,
 * cursor, result and refresh callback to ResultsViewBase; createContent then delegates to the
 * builder, and a change of export scope refreshes the window's tree.
 */
package t3.eldanex.gui.intellishell;

import com.mongodb.client.MongoCursor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolItem;

import app.eldanex.gui.AppWindow;
import app.utils.docsview.DocsViewType;
import t3.utils.docsview.results.ResultsViewBase;
import dbtool.utils.export.ExportScope;
import t3.utils.LicenseFeature;
import t3.utils.shell.results.ExecutionResult;
import t3.utils.ad.enums.ViewType;
import t3.utils.swt.WidgetUtils;
import t3.utils.query.model.AggregateQuery;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry2;

class RefreshableResultsView extends ResultsViewBase {

	final AppWindow window;
	final ContentBuilder contentBuilder;

	@SuppressWarnings("rawtypes")
	RefreshableResultsView(ContentBuilder contentBuilder, Composite parent, DocsViewType type, AggregateQuery query,
			AggregateQuery countQuery, MongoCursor cursor, ExecutionResult dbResponse, ViewType ct, Runnable onRefresh,
			int cqTypeId, LicenseFeature feature, AppWindow window) {
		super(parent, type, query, countQuery, cursor, dbResponse, ct, onRefresh, cqTypeId, feature);
		// the base class builds the content only after construction, when these are set
		this.contentBuilder = contentBuilder;
		this.window = window;
	}

	@Override
	protected void addRefreshItem() {
		// The Refresh push item and a separator go onto the tool bar before super.addRefreshItem
		// runs, so they come ahead of anything the base class adds there.
		refreshItem = new ToolItem(toolBar, SWT.PUSH);
		refreshItem.setImage(IconRegistry2.getIcon(IconKey.Refresh));
		refreshItem.setToolTipText("Refresh");
		refreshItem.addSelectionListener(new FeatureFlags(this));
		toolItems.add(WidgetUtils.addSeparator(toolBar, SWT.PUSH));
		super.addRefreshItem();
	}

	@Override
	public void onScopeChanged(ExportScope scope) {
		window.refreshTree();
	}

	@Override
	protected void createContent(Composite parent) {
		contentBuilder.build(parent);
	}

}
