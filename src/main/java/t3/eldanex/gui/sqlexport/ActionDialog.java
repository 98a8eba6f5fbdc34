/*
 * Shows, in an SQL editor under a toolbar, the SQL text that a collection mapping produces for a
 * list of sample documents. setDocuments and setMapping store the inputs. requestUpdate,
 * setOptions, setAutoUpdate and the toolbar listeners lead to refreshPreview, which writes the
 * documents through a FileDocumentWriter, puts its text into the editor and keeps the writer's
 * ExportIndex. setSelectedStatement uses that index to move the caret to a statement, a column or
 * a per-document unit. The package's listener classes change showAllDocuments, currentIndex and
 * selectedKind, then call updateNavigation or reapplySelection.
 */
package t3.eldanex.gui.sqlexport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.messages.MessageKey;
import t3.eldanex.gui.messages.OutOfDateBar;
import t3.utils.gui.RemoveValueTask;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.editor.EditorLanguage;
import t3.utils.editor.EditorContext;
import t3.utils.sqlexport.ExportIndex;
import t3.utils.sqlexport.FileDocumentWriter;
import t3.utils.sqlexport.SqlCommand;
import t3.utils.sqlexport.model.ColumnRef;
import t3.utils.sqlexport.schema.SqlObjectName;
import t3.utils.sqlexport.mongomappings.CollectionMapping;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.WidgetFactory2;
import t3.utils.swt.WidgetUtils;
import app.utils.document.DocumentField;
import t3.utils.transfer.pipeline.sink.ImportContext;
import t3.utils.transfer.target.text.memory.ImportSinkSource;

public class ActionDialog extends Composite
{
	/**
	 * refreshPreview feeds the elements to the writer as DocumentField, so the list should hold
	 * only those; the list is read again on every refresh.
	 */
	public void setDocuments(final List documents)
	{
		this.documents = documents;
	}
	
	public void setMapping(final CollectionMapping mapping)
	{
		this.mapping = mapping;
	}

	/**
	 * When autoUpdate is on or force is set, the preview is rebuilt, and force also resets to the
	 * first document; otherwise only the out-of-date bar appears and the refresh button is
	 * enabled.
	 */
	public void requestUpdate(final boolean force)
	{
		if (autoUpdate || force)
		{
			refreshPreview(force);
		}
		else
		{
			showOutOfDate();
		}
	}

	private List documents;
	private CollectionMapping mapping;
	private SqlObjectName currentKind;
	private ColumnRef selectedColumn;

	public ActionDialog(final Composite parent, final int style)
	{
		super(parent, style);
		setLayout(LayoutBuilder.grid().build());
		final Composite toolbar = new Composite(this, SWT.NONE);
		// Nine columns hold the toolbar's nine children in one row: the tool bar, the label, the
		// combo, a hidden spacer label, the document label, the two navigation bars around the
		// index label, and the loading label.
		toolbar.setLayout(LayoutBuilder.grid().columns(9).margins(5, 5).spacing(5, 0).build());
		toolbar.setLayoutData(GridDataBuilder.create().setAlignment(SWT.LEFT, SWT.CENTER).setGrabExcessSpace(true, false).build());
		{
			final ToolBar tb = (ToolBar) WidgetFactory2.instance.createToolBar(toolbar);
			tb.setLayout(LayoutBuilder.row().build());
			tb.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).build());
			{
				refreshItem = new ToolItem(tb, SWT.PUSH);
				refreshItem.setImage(IconRegistry2.getIcon(IconKey.Refresh));
				refreshItem.setToolTipText("Update statement preview");
				refreshItem.addSelectionListener(new ApplyTask(this));
			}
			{
				final ToolItem sep = new ToolItem(tb, SWT.SEPARATOR);
			}
			{
				final ToolItem auto = new ToolItem(tb, SWT.CHECK);
				auto.setToolTipText("Auto-update statement preview");
				auto.addSelectionListener(new AutoUpdateListener(this, auto));
				auto.setSelection(autoUpdate);
				auto.setImage(IconRegistry2.getIcon(autoUpdate ? IconKey.LinkToggled : IconKey.LinkBlue));
			}
			{
				final ToolItem sep = new ToolItem(tb, SWT.SEPARATOR);
			}
			final ToolItem doc = new ToolItem(tb, SWT.CHECK);
			doc.setToolTipText("Show insert statements for one preview document only");
			final ToolItem alldocs = new ToolItem(tb, SWT.CHECK);
			alldocs.setToolTipText("Show insert statements for all preview documents");
			doc.addSelectionListener(new SingleDocumentListener(this, doc, alldocs));
			alldocs.addSelectionListener(new AllDocumentsListener(this, alldocs, doc));

			// The two document items start as opposites, matching showAllDocuments, and their
			// listeners keep exactly one of them checked.
			doc.setSelection(!showAllDocuments);
			doc.setImage(IconRegistry2.getIcon(!showAllDocuments ? IconKey.DocumentToggled : IconKey.Document));
			alldocs.setSelection(showAllDocuments);
			alldocs.setImage(IconRegistry2.getIcon(showAllDocuments ? IconKey.DocumentsToggled : IconKey.Documents));
			{
				final ToolItem sep = new ToolItem(tb, SWT.SEPARATOR);
			}
		}
		{
			final Label label = new Label(toolbar, SWT.NONE);
			label.setText("Auto Scroll To Statements: ");
		}
		{
			final List<SqlCommand> kinds = new ArrayList<>();
			kinds.add(SqlCommand.CREATE_TABLE);
			kinds.add(SqlCommand.INSERT_INTO);
			// selectedKind is set before the combo is filled, so the combo's initial index (0
			// here) matches it.
			this.selectedKind = SqlCommand.CREATE_TABLE;
			final int selected = kinds.indexOf(this.selectedKind);
			final Combo combo = new Combo(toolbar, SWT.DROP_DOWN | SWT.READ_ONLY);
			combo.setItems((String[]) kinds.stream().map(SqlCommand::getDisplayName).toArray(String[]::new));
			combo.select(selected);
			combo.addSelectionListener(new ComboSelectionListener(this, combo, kinds));
			combo.setEnabled(true);

			final Label label = new Label(toolbar, SWT.NONE);
			// Invisible placeholder that still takes up a grid cell.
			label.setText("_");
			label.setVisible(false);
		}
		{
			this.documentLabel = new Label(toolbar, SWT.NONE);
			this.documentLabel.setText("Document: ");
		}
		{
			this.prevBar = (ToolBar) WidgetFactory2.instance.createToolBar(toolbar);
			this.prevBar.setLayout(LayoutBuilder.row().build());
			this.prevItem = new ToolItem(prevBar, SWT.PUSH);
			this.prevItem.setImage(IconRegistry2.getIcon(IconKey.PrevPage));
			this.prevItem.setToolTipText("Navigate to previous document");
			this.prevItem.addSelectionListener(new CommandTask(this));
		}
		{
			this.indexLabel = new Label(toolbar, SWT.NONE);
			this.indexLabel.setToolTipText("Number of shown document");
			// A minimum width of three "X" characters lets indices of up to three characters fit.
			final int width = measureText(this.indexLabel, "XXX");
			this.indexLabel.setAlignment(SWT.CENTER);
			this.indexLabel.setLayoutData(GridDataBuilder.create().setGrabExcessSpace(true, false).setMinimumSize(width, -1).build());
		}
		{
			this.nextBar = (ToolBar) WidgetFactory2.instance.createToolBar(toolbar);
			this.nextBar.setLayout(LayoutBuilder.row().build());
			this.nextItem = new ToolItem(this.nextBar, SWT.PUSH);
			this.nextItem.setImage(IconRegistry2.getIcon(IconKey.NextPage));
			this.nextItem.setToolTipText("Navigate to next document");
			this.nextItem.addSelectionListener(new BinaryLoadTask(this));
		}
		{
			this.loadingLabel = new Label(toolbar, SWT.NONE);
			this.loadingLabel.setText("Updating Statement Preview ...");
		}
		outOfDateBar = new OutOfDateBar(this, SWT.NONE, true);

		{
			WidgetUtils.initialize(this);
			this.previewEditor = new EditorContext(this, SWT.NONE, EditorLanguage.SQL, 5);
			this.previewEditor.setLayout(LayoutBuilder.compact().margins(0, 0).spacing(0, 0).build());
			this.previewEditor.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL).setGrabExcessSpace(true, true).build());
		}
	}

	private static int measureText(final Label label, final String text)
	{
		// A GC holds a native resource, so it is disposed right after measuring.
		final GC gc = new GC(label);
		final int width = gc.stringExtent(text).x;
		gc.dispose();
		return width;
	}

	final void setShowAllDocuments(final boolean value)
	{
		// Both document toggle listeners call this, and returning on an unchanged value stops a
		// needless rebuild.
		if (showAllDocuments == value)
		{
			return;
		}
		showAllDocuments = value;
		updateNavigation();
		WidgetUtils.runOn(this.previewEditor, () -> refreshPreview(false));
	}

	final void updateNavigation()
	{
		// Only in all-documents mode can the index go past 0; e.g. with 5 documents max is 4 and
		// an index of 7 drops to 4, shown as "5". In single-document mode the index is forced to 0
		// and the label reads "1".
		int max = 0;
		if (showAllDocuments)
		{
			max = documents.size() - 1;
		}
		if (currentIndex > max)
		{
			currentIndex = max;
		}

		final int current = currentIndex;
		{
			final String value = Integer.toString(current + 1);
			indexLabel.setText(value);
		}
		// Document navigation applies only to INSERT_INTO, whose offsets are looked up per
		// document; for other kinds the controls are hidden and their enabled state is left as is.
		if (selectedKind == SqlCommand.INSERT_INTO)
		{
			documentLabel.setVisible(true);
			prevBar.setVisible(true);
			indexLabel.setVisible(true);
			nextBar.setVisible(true);
			prevItem.setEnabled(current > 0);
			nextItem.setEnabled(current < max);
		}
		else
		{
			documentLabel.setVisible(false);
			prevBar.setVisible(false);
			indexLabel.setVisible(false);
			nextBar.setVisible(false);
		}
	}

	private void revealOffset(final SourceViewer viewer, final int offset)
	{
		// A negative offset means there is no target; the caret moves to the start without
		// scrolling.
		if (offset < 0)
		{
			viewer.setSelection(new TextSelection(0, 0), false);
			return;
		}
		// The caret first goes to the end without revealing, then to the target with reveal set,
		// so the revealing step always starts from the end of the document.
		final int len = viewer.getDocument().getLength();
		viewer.setSelection(new TextSelection(len, 0), false);
		viewer.setSelection(new TextSelection(offset, 0), true);
	}

	private boolean autoUpdate = true;
	private boolean showAllDocuments = false;

	private boolean includeEmpty = true;
	private Map options = new HashMap();

	final void reapplySelection()
	{
		setSelectedStatement(this.currentKind, this.selectedColumn);
	}

	final void setAutoUpdate(final boolean value)
	{
		this.autoUpdate = value;
		// The manual refresh button is enabled only while auto-update is off; turning auto-update
		// on rebuilds at once without resetting the document index.
		this.refreshItem.setEnabled(!this.autoUpdate);
		if (this.autoUpdate)
		{
			refreshPreview(false);
		}
	}

	final void setCurrentIndex(final int index)
	{
		int max = 0;
		if (showAllDocuments)
		{
			max = documents.size() - 1;
		}
		// Clamped to 0..max, e.g. -1 gives 0, and 9 with 5 documents in all-documents mode gives
		// 4; the labels and buttons are then updated and the caret is moved for the new document.
		currentIndex = Math.min(max, Math.max(0, index));
		updateNavigation();
		reapplySelection();
	}

	int currentIndex;

	public void setSelectedStatement(final SqlObjectName kind, final ColumnRef column)
	{
		this.currentKind = kind;
		this.selectedColumn = column;

		// Kind and column are stored first, so a call made before any preview exists still takes
		// effect on a later reapplySelection.
		if (this.builtResult == null)
		{
			return;
		}

		Long offset = null;
		final SourceViewer viewer = this.previewEditor.getViewer();

		// For CREATE_TABLE, a given column takes over from the statement offset, even when the
		// column's own offset is null.
		if (SqlCommand.CREATE_TABLE == this.selectedKind)
		{
			offset = this.builtResult.getStatementOffset(kind);
			if (column != null)
			{
				offset = this.builtResult.getColumnOffset(column);
			}
		}
		else if (SqlCommand.INSERT_INTO == this.selectedKind)
		{
			offset = this.builtResult.getUnitOffset(currentIndex, kind);
		}

		// A null offset, including when selectedKind matches neither command, puts the caret at
		// the top.
		if (offset == null)
		{
			revealOffset(viewer, -1);
		}
		else
		{
			revealOffset(viewer, offset.intValue());
		}
	}

	public void setOptions(final boolean includeEmpty, final Map options)
	{
		this.includeEmpty = includeEmpty;
		// Rebuilds at once, whatever autoUpdate is set to.
		this.options = options;
		refreshPreview(false);
	}

	private Label loadingLabel;
	private ToolItem refreshItem;
	private OutOfDateBar outOfDateBar;

	SqlCommand selectedKind;

	private Label documentLabel;
	private Label indexLabel;
	private ToolBar prevBar;
	private ToolItem prevItem;
	private ToolBar nextBar;
	private ToolItem nextItem;

	private void showLoading(final boolean clearText)
	{
		if (clearText)
		{
			// Text is replaced only on a jump to start; otherwise the old preview stays visible
			// while the loading label shows.
			this.previewEditor.setText("LOADING ...");
		}
		loadingLabel.setVisible(true);
	}

	private void hideLoading()
	{
		loadingLabel.setVisible(false);
	}

	private void showOutOfDate()
	{
		this.refreshItem.setEnabled(true);
		this.outOfDateBar.show(MessageKey.RESULTS_OUT_OF_DATE, "The SQL statement preview is out of date. Please refresh it or enable automatic script updates.");
	}

	private EditorContext previewEditor;
	private final RemoveValueTask documentUpdater = new RemoveValueTask();
	private ExportIndex builtResult;

	final void refreshPreview(final boolean jumpToStart)
	{
		if (jumpToStart)
		{
			// Resetting the index also updates navigation and moves the caret within the previous
			// result.
			setCurrentIndex(0);
		}
		showLoading(jumpToStart);
		WidgetUtils.runOn(this, () -> {
			String result = "";
			// Cleared before building, so with no mapping the editor is emptied and
			// setSelectedStatement returns early.
			this.builtResult = null;
			if (this.mapping != null)
			{
				final ImportSinkSource source = new ImportSinkSource();
				final FileDocumentWriter writer = new FileDocumentWriter(source, mapping, true, false, null, includeEmpty, options);
				final Consumer<DocumentField> writeDoc = vm -> writer.accept(vm, new ImportContext());
				writer.start();
				// All-documents mode writes every document; otherwise only the first one is
				// written, and nothing is written for an empty list.
				if (showAllDocuments)
				{
					documents.forEach(writeDoc);
				}
				else
				{
					if (!documents.isEmpty())
					{
						writeDoc.accept((DocumentField) documents.get(0));
					}
				}
				// The generated text and the statement index are read only after close.
				writer.close();
				result = source.getValue();
				this.builtResult = writer.getResult();
			}

			final long start = System.currentTimeMillis();
			this.previewEditor.setRedraw(false);
			final IDocument document = this.previewEditor.getDocument();
			boolean updated = false;
			try
			{
				// If the incremental update throws BadLocationException, the finally block falls
				// back to replacing the whole text, and redraw is always turned back on.
				this.documentUpdater.updateDocument(document, result);
				updated = true;
			}
			catch (final BadLocationException e)
			{
				Logger.warn(e, "sql statement preview update: exception during document update");
			}
			finally
			{
				if (!updated)
				{
					this.previewEditor.setText(result);
				}
				this.previewEditor.setRedraw(true);
			}
			Logger.debug("sql statement preview update: refresh took " + (System.currentTimeMillis() - start) + "ms");

			hideLoading();
			// A finished rebuild clears the stale state: the refresh button is disabled and the
			// out-of-date message is hidden.
			this.refreshItem.setEnabled(false);
			this.outOfDateBar.hide(MessageKey.RESULTS_OUT_OF_DATE);
		});
	}

}
