package app.eldanex.gui;

import com.mongodb.client.MongoDatabase;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.widgets.TreeItem;
import org.pmw.tinylog.Logger;
import t3.eldanex.gui.collections.CreateObjectDialog;
import t3.eldanex.gui.collections.ValidatorInfo;
import t3.eldanex.gui.dialogs.NavigatorHost;
import t3.eldanex.gui.index.IndexManagerTab;
import t3.eldanex.gui.index.ProgressStatus;
import eldanex.mongodb.app.ConnectionController;
import t3.utils.ErrorFactory;
import app.utils.connman.Connection2;
import app.utils.docsview.TaskHandle;
import dbtool.utils.export.CopyMode;
import dbtool.utils.export.CopyModePreset;
import dbtool.utils.export.ExportOptionsDialog;
import dbtool.utils.export.ImportConflictMode;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.dialogs.ViewNameDialog;
import t3.utils.model.ChangeEvent;
import t3.utils.model.CollectionInfo;
import t3.utils.model.ConnectionNode;
import t3.utils.model.DatabaseNode;
import t3.utils.model.IndexCopyRequest;
import t3.utils.model.IndexSource;
import t3.utils.model.SystemCollectionInfo;
import t3.utils.model.ViewInfo;
import t3.utils.model.nodes.CollectionWrapperNode;
import t3.utils.model.nodes.DatabaseWrapperNode;
import t3.utils.model.nodes.ViewWrapperNode;
import t3.utils.progress.ProgressJobFactory;
import t3.utils.progress.ProgressOption;
import t3.utils.progress.ProgressTask;
import t3.utils.tabs.TabLayoutData;
import app.utils.uuid.async.AsyncTasks;
import t3.utils.transfer.importing.processing.ImportProcessor;
import t3.utils.transfer.importing.processing.ImportSession;
import t3.utils.swt.WidgetUtils;

public final class AppWindow implements TabLayoutData {

  private ConnectionController appService;
  NavigatorHost navigator2;

  /**
   * Invoked via the "Copy Collection(s)" action. Copies the selected collection, unless it is a
   * system collection.
   */
  void copySelectedCollection() {
    TreeItem[] selection = navigator2.getMenuOwner().getSelection();
    if (isSelectionEmpty(selection)) {
      return;
    }
    
    TreeItem si = selection[0];
    Object data = si.getData();
    if (data instanceof CollectionInfo) {
      CollectionInfo info = (CollectionInfo) data;
      if (info.isSystem()) {
        return;
      }
      List<CollectionInfo> selectedCollections = new ArrayList<>();
      selectedCollections.add(info);
      startCollectionCopy(selectedCollections, null, info.getDatabase(), false, LazyValueHolder.empty());
    }
  }
  
  /**
   * Copies the collections onto the target connection. Databases of the source names which are
   * missing on the target connection are added first.
   */
  void copyCollectionsToDatabase(List<CollectionInfo> collections, ConnectionNode targetConnection) {
    if (collections == null || targetConnection == null) {
      return;
    }
    if (collections.isEmpty()) {
      return;
    }
    List<String> targetDatabaseNames = targetConnection.getDatabases().stream().map(d -> d.getName()).collect(Collectors.toList());

    Set<String> sourceDbNames = collections.stream().map(c -> c.getDatabaseName()).collect(Collectors.toSet());    
    // Missing source databases are opened on the target first, and each name is added to the list
    // so it is handled only once.
    sourceDbNames.forEach(s -> {
      if (!targetDatabaseNames.contains(s)) {
        openView(targetConnection, s);
        targetDatabaseNames.add(s);
      }
    }); 
    
    // The target database is taken from the first collection's name, so mixed source databases all
    // go into that one.
    String targetDatabaseName = collections.get(0).getDatabaseName();
    DatabaseNode dbNode = targetConnection.findDatabase(targetDatabaseName);
    copyCollections(collections, null, dbNode);
  }

  /**
   * Copy one or several collections and views into the target database.
   *
   * @return true if the copy was started
   */
  boolean copyCollections(List<CollectionInfo> collections, List<ViewInfo> views, DatabaseNode target) {
    return startCollectionCopy(collections, views, target, true, LazyValueHolder.empty());
  }
  
  boolean startCollectionCopy(List<CollectionInfo> collections, List<ViewInfo> views, DatabaseNode target, boolean external, LazyValueHolder lvh) { 
    if (target == null || target.isPlaceholder()) {
      return false;
    }

    if (null != collections) {
      for (CollectionInfo collection: collections) {
        if (collection.getConnection() == null || !collection.getConnection().isConnected()) {
          MessageDialogs.showError(getShell(), "Copy Collections", "Source connection has been closed");
          return false;
        }
      }
      // Despite its name, collectionExists checks whether a source has a validator. The warning
      // appears when a source has one and the target database has none.
      boolean warn = false;
      try {
        warn = collections.stream().anyMatch(ci -> collectionExists(ci));
      } 
      catch (Exception sex) {
        MessageDialogs.showError(getShell(), "Copy Collections / Views", "Failed to access source collections", sex);
        return false;
      }
      
      if (warn) {
        // A failure while checking the validator counts as "target has one", so the warning is
        // skipped.
        boolean sup = ValidatorInfo.supplyOrDefault(() -> !ValidatorInfo.hasValidator(target.getConnection(), target.getName()) , false);
        if (sup) {
          boolean yes = MessageDialogs.askWithKey(getShell(), "Copy Collection", 
              "Please note that document validator will not be copied.", 
              "CopyCollectionsWithoutDocumentValidator");
          if (!yes) {
            return false;
          }
        }
      }
    }
    
    final List<CollectionInfo> sourceCopy = new ArrayList<>();
    final List<ViewInfo> namesCopy = new ArrayList<>();
    if (collections != null) {
      sourceCopy.addAll(collections);
    }
    if (views != null) {
      namesCopy.addAll(views);
    }
    // The copy starts only after the target names are reloaded and the tree is refreshed, so the
    // clash checks see the current target. The callback can run on a non-UI thread, so UI work is
    // posted with asyncExec, and nothing is done once the shell is disposed.
    target.getConnection().loadCollectionNames(target.getName(), 
        (err) -> {
          if (getShell().isDisposed()) {
            return;
          }
          if (err != null) {
            getShell().getDisplay().asyncExec(() -> MessageDialogs.showError(getShell(), 
                "Copy Collections / Views", "Failed to read target collection/view names", err));
            return;
          }
          getShell().getDisplay().asyncExec(() -> {
            DatabaseMenuOwner tw = navigator2.getMenuOwner();
            target.forEachWrapper(c -> {
              if (!WidgetUtils.isTreeEmpty(tw.getViewer().getTree())) {
                tw.getViewer().refresh(c, true);
              }
            });
            try {
              tw.getViewer().refresh(target, true);
            }
            catch (Exception ex) {
              Logger.error(ex);
            }
            
            // Views are copied only when the collection step was not cancelled.
            boolean ok = copyCollectionBatch(sourceCopy, target, external, lvh);        
            if (ok) {
              copyViews(namesCopy, target, lvh);        
            }
          });
        });
    // True only means the copy was scheduled. Loading the names or the copy itself can still fail
    // later.
    return true;
  }

  public void copyIndexes(List<IndexSource> sources, IndexCopyRequest target) {
    if (sources == null || sources.isEmpty()) {
      return;
    }
    if (target == null) {
      return;
    }

    Set<Document> sdocs = new HashSet<>();
    try {
      for (IndexSource s : sources) {
        Connection2 sconn = s.getConnection();
        if (sconn.isClosed()) {
          throw new IllegalStateException("Source connection was closed.");
        }

        String sfrom = s.getDatabaseName();
        String cfrom = s.getCollectionName();
        // Index definitions from all sources are gathered into one set. A closed source connection
        // stops the whole operation before anything is imported.
        sconn.getClient().getDatabase(sfrom).getCollection(cfrom).listIndexes().into(sdocs);
      }
    } 
    catch (Exception ex) {
      MessageDialogs.showError(getShell(), "Failed to acquire index info.", ex);
      return;
    }

    ImportSession session = new ImportSession(target.getConnection(), target.getDatabaseName(),
        target.getCollectionName(), ImportConflictMode.ABORT);
    ImportProcessor iproc = session.createProcessor();
    if (!iproc.validateSources(sources, target.getOptions(), msg -> 
    MessageDialogs.showWarning(getShell(), "Process failed.", msg))) {
      return;
    }

    // Only the named indexes are kept. If none still exist, the user is warned and nothing is
    // started.
    List<Document> mds = sdocs.stream().filter(
        d -> sources.stream().anyMatch(s -> d.getString("name").equals(s.getIndexName())))
        .toList();

    if (CollectionUtils.isEmpty(mds)) {
      MessageDialogs.showWarning(getShell(), "Process failed.",
          "The source indexes do not exist anymore.");
      return;
    }

    // Indexes that fail validation are dropped after a warning, and the valid rest are still
    // copied.
    List<Document> valid = mds.stream().filter(d -> iproc.validateIndex(d, target, 
        msg -> MessageDialogs.showWarning(getShell(), "Process failed.", msg)))
        .collect(Collectors.toList());

    // The task is set up on the UI thread because it updates the status bar of an open index
    // manager for the target collection.
    WidgetUtils.runSync(() -> {
      // If the target collection has opened in an index manager, then update the status bar about
      // the ongoing operation. 
      Pair<?, IndexManagerTab> op = findMatchingView(target.getConnection(), target.getDatabaseName(), target.getCollectionName());
      IndexManagerTab matchingMgr = null != op ? op.getSecond() : null;
      if (null != matchingMgr && CollectionUtils.isNotEmpty(sources)) {
        String msg = sources.size() > 1 ? "Copying indexes are in progress" : "Copying index is in progress";
        matchingMgr.getStatusBar().setStatus(msg, ProgressStatus.IN_PROGRESS);
      } 
      StreamWriteTask streamWriteTask = new StreamWriteTask(this, session, valid);
      CopyIndexesTask indexTask = new CopyIndexesTask(this, matchingMgr, sources, target);
      AsyncTasks.startTask(streamWriteTask, null, indexTask);
    });
  }

  public List<String> listIndexNames(CollectionInfo source) {
    if (!source.isView()) {
      Set<Document> sdocs = new HashSet<>();
      // A plain collection lists its index names from the server, while a view returns the keys of
      // its own entries.
      source.getConnection().getClient().getDatabase(source.getDatabaseName()).getCollection(source.getName()).listIndexes().into(sdocs);
      return sdocs.stream().map(d -> d.getString("name")).collect(Collectors.toList());
    } 
    else {
      return source.getEntries().stream().map(e -> e.getKey()).collect(Collectors.toList());
    }
  }

  /**
   * Invoked via context menu in explorer for a list of collection infos, which are copied onto
   * the given collection.
   * 
   * @param list List of collection infos
   * @param ci The target collection
   */
  public void copyCollectionList(List<CollectionInfo> list, CollectionInfo ci) {
    for (CollectionInfo collection: list) {
      if (collection.getConnection() == null || !collection.getConnection().isConnected()) {
        MessageDialogs.showError(getShell(), "Copy Collections", "Source connection has been closed");
        return;
      }
    }
    
    // The same validator notice as in startCollectionCopy, this time checked against the single
    // target collection.
    boolean warn = list.stream().anyMatch(iop -> collectionExists(iop));
    if (warn) {
      boolean sup = ValidatorInfo.supplyOrDefault(() -> !ValidatorInfo.hasValidatorForCollection(ci.getConnection(), ci.getDatabase().getName(), ci.getName()), false);
      if (sup) {
        boolean yes = MessageDialogs.askWithKey(getShell(), "Copy Collection", 
            "Please note that document validator will not be copied.", 
            "CopyCollectionsWithoutDocumentValidator");
        if (!yes) {
          return;
        }
      }
    }
    
    CollectionCopier operation = new CollectionCopier(getDataContext(), getTreeWrapper(), getConnectionApp(), getShell(), getDataModel());
    boolean result = operation.copyCollections(list, ci);
    if (result) {
      refreshTree();
    }
  }

  /**
   * Checks whether the collection has a document validator.
   * 
   * @param ci The CollectionInfo entry which will be used to identify the collection.
   * @return true if a validator was found, false if not.
   */
  private boolean collectionExists(CollectionInfo ci) {
    MongoDatabase db = ci.getConnection().openDatabase(ci.getDatabaseName());
    String cname = ci.getName();
    // A failure while looking up the validator counts as "no validator".
    return ValidatorInfo.supplyOrDefault(() -> ValidatorInfo.findValidator(db, cname), Optional.empty()).isPresent();
  }

  /**
   * Copies the collections into the target database. For each name clash with an existing
   * collection the user is asked how to resolve it, or the remembered answer is applied.
   * 
   * @param list List of source collections
   * @param targetDatabase The target database info.
   * @return false if the user cancelled, true otherwise
   */
  private boolean copyCollectionBatch(List<CollectionInfo> list, DatabaseNode targetDatabase,
      boolean external, LazyValueHolder lvh) {
    if (list == null) {
      return true;
    }

    if (targetDatabase == null) {
      return true;
    }

    if (targetDatabase.getConnection() == null) {
      return true;
    }

    List<ExportRequest2> jobList = new ArrayList<>();
    Connection2 targetConnection = targetDatabase.getConnection();
    List<String> targetNames = targetConnection.listNames(targetDatabase.getName(), true);
    boolean rememberedOption = false;
    boolean rememberedData = true;
    boolean rememberedIndices = true;
    ImportConflictMode rememberedClash = ImportConflictMode.INSERT_WITH_NEW_ID_ON_CLASH;
    CopyMode rememberedMode = CopyMode.APPEND;
    for (int idx = 0; idx < list.size(); idx++) {
      CollectionInfo ci = list.get(idx);
      CopyMode mode = CopyMode.APPEND;
      ImportConflictMode clash = ImportConflictMode.INSERT_WITH_NEW_ID_ON_CLASH;
      boolean includeData = true;
      boolean includeIndices = true;
      String targetName = ci.getName();

      // Only names that already exist on the target ask the user. Other collections keep their own
      // name and the append defaults.
      if ((targetNames != null) && targetNames.contains(ci.getName())) {
        if (rememberedOption == false) {
          DatabaseNode source = ci.getDatabase();
          Connection2 sourceConnection = source.getConnection();
          // The suggested name must avoid both existing target names and names already planned in
          // this batch. Otherwise two clashing sources could both be offered "Copy_of_x".
          String endName = uniqueCopyName(jobList, targetNames, ci);
          CopyModePreset preset = CopyModePreset.DEFAULT;
          if (ci instanceof SystemCollectionInfo) {
            preset = CopyModePreset.REPLACE_ONLY;
          }
          else if (ci.getDatabaseName().equals(targetDatabase.getName())
              && targetConnection.isSameServer(ci.getConnection())) {
            preset = external ? CopyModePreset.COPY_INTO_SELF : CopyModePreset.DUPLICATE;
          }
          // The validator notice only applies if the chosen target name has no validator and the
          // source has one.
          boolean sup = ValidatorInfo.supplyOrDefault(() -> ValidatorInfo.hasValidatorForCollection(targetConnection, targetDatabase.getName(), endName), false);
          if (sup) {
            sup = collectionExists(ci);
          }

          ExportOptionsDialog dialog = new ExportOptionsDialog(getShell(), endName,
              idx < (list.size() - 1), true, sup, preset);
          dialog.setSourceAndTarget(sourceConnection, source.getName(), ci.getName(),
              targetConnection, targetDatabase.getName(), ci.getName());
          // A single collection copied into its own database can't keep its name, so the dialog
          // starts with a new target.
          if (list.size() == 1 && source == targetDatabase) {
            dialog.setMode(CopyMode.CREATE_NEW_TARGET);
          }

          boolean ok = dialog.open() == 0;
          if (!ok) {
            return false;
          }

          mode = dialog.getMode();
          clash = dialog.getClashMode();
          includeData = dialog.isIncludeData();
          includeIndices = dialog.isIncludeHeaders();

          // A new target can't clash with existing documents, so its clash mode is fixed.
          // Replacing the target always overwrites, whatever the dialog chose.
          if (mode == CopyMode.CREATE_NEW_TARGET) {
            targetName = dialog.getTargetName();
            clash = ImportConflictMode.INSERT_WITH_NEW_ID_ON_CLASH;
          }
          else if (mode == CopyMode.REPLACE_TARGET) {
            clash = ImportConflictMode.OVERWRITE_EXISTING;
          }

          if (dialog.isRemember()) {
            rememberedOption = true;
            rememberedMode = mode;
            rememberedClash = clash;
            rememberedData = includeData;
            rememberedIndices = includeIndices;
          }
        }
        else {
          mode = rememberedMode;
          clash = rememberedClash;
          includeData = rememberedData;
          includeIndices = rememberedIndices;
          // A remembered "new target" choice still needs a fresh name for each collection. Reusing
          // the name from the dialog would send several sources to one target.
          if (mode == CopyMode.CREATE_NEW_TARGET) {
            targetName = uniqueCopyName(jobList, targetNames, ci);
          }
        }
      }
      // Each source gets exactly one request, so the batch always holds list.size() entries.
      jobList.add(new ExportRequest2(ci, mode, clash, targetName, includeData, includeIndices, false));
    }

    if (jobList.isEmpty()) {
      return true;
    }

    // The source database and connection are taken from the first request, so all sources are
    // expected to share one database.
    DatabaseNode sourceDatabase = jobList.get(0).from.getDatabase();
    Connection2 sourceConnection = sourceDatabase.getConnection();

    // The parent task is loaded at most once: a holder already loaded by the collection batch
    // hands the same parent to the view batch, so both progress groups hang under one task. An
    // empty holder yields a null parent.
    ProgressTask parentTask = (ProgressTask) (lvh.isLoaded() ? lvh.getLoaded().orElse(null) : lvh.load().orElse(null));
    ProgressJobFactory jobFactory = navigator2.getJobFactory();
    ProgressTask copyCollectionsOperation = jobFactory.createBuilder()
        .withParent(parentTask).withTitle("Copy Collections - ")
        .withOptions(ProgressOption.PROGRESS_IN_TITLE, ProgressOption.ADD_PROGRESS_AT_END)
        .withHeaders(new StyledString("Source DB: ")
            .append(sourceDatabase.getLabel()).append(" @ ").append(sourceConnection.getServer().getName()), 
            new StyledString("Target DB: ")
            .append(targetDatabase.getLabel()).append(" @ ").append(targetConnection.getServer().getName()))
        .build();

    // Index 0 counts finished jobs and index 1 holds the total. It is an array so the callbacks
    // can change it, and those changes only happen inside runAsync on the UI thread. Example: with
    // 3 jobs, the first two callbacks show 1/3 and 2/3, and the third completes the group.
    int[] finished = new int[] { 0, jobList.size() };
    copyCollectionsOperation.update(finished[0], finished[1]);

    for (ExportRequest2 ir : jobList) {
      Function<String, Void> onSuccess = (v) -> {
        WidgetUtils.runAsync(() -> {
          finished[0]++;
          if (finished[0] >= finished[1]) {
            copyCollectionsOperation.complete();
          }
          else {
            copyCollectionsOperation.update(finished[0], finished[1]);
          }
          navigator2.getMenuOwner().refreshDatabase(targetDatabase);
        });
        return null;
      };

      // A failed copy counts as finished just like a successful one, so the group still completes
      // after the last job. The wrapped error text is passed on but is not used for the count.
      Consumer<Throwable> onError = (e) -> {
        String wrapped = ErrorFactory.wrap("", e);
        onSuccess.apply(wrapped);
      };

      ProgressTask collectionCopyOperation = jobFactory.createBuilder().withParent(copyCollectionsOperation)
          .onSuccess(onSuccess).onError(onError)
          .withLabel(ir.from.getLabel().append(" \u2192 ").append(ir.targetName))
          .withOptions(ProgressOption.ADD_PROGRESS_AT_END).withMessage("Copying documents").build();

      TaskHandle handle = appService.getDocsView().copyDocuments(
          sourceConnection, sourceDatabase.getName(), ir.from.getName(), // source
          collectionCopyOperation,
          targetConnection, targetDatabase.getName(), ir.targetName, // target
          ir.clashPolicy, ir.mode == CopyMode.REPLACE_TARGET, ir.includeData, ir.includeHeaders);

      // The handle goes to both the child and the group task, so cancelling either one reaches the
      // running copy.
      collectionCopyOperation.attachHandle(handle);
      copyCollectionsOperation.attachHandle(handle);
    }

    navigator2.getTaskRegistry().register(copyCollectionsOperation);
    navigator2.updateState();
    return true;
  }

  private String uniqueCopyName(List<ExportRequest2> jobs, List<String> targetNames,
      CollectionInfo ci) {
    String targetName = "";
    // The search tries "Copy_of_x", then "Copy(1)_of_x", "Copy(2)_of_x" and so on. It stops at the
    // first name that is neither in the target nor already planned.
    for (int iter = 0; iter < Integer.MAX_VALUE; iter++) {
      if (iter == 0) {
        targetName = "Copy_of_" + ci.getName();
      }
      else {
        targetName = String.format("Copy(%d)_of_%s", iter, ci.getName());
      }

      boolean exists = targetNames.contains(targetName);
      boolean planned = false;
      for (ExportRequest2 req : jobs) {
        if (targetName.equals(req.targetName)) {
          planned = true;
          break;
        }
      }

      if (!exists && !planned) {
        break;
      }
    }
    return targetName;
  }

  /**
   * Copies views into the target database. A view whose name is already taken in the target
   * database is copied under a new "Copy_of_" name.
   * 
   * @param views List of views
   * @param targetDatabase The target database
   */
  private void copyViews(List<ViewInfo> views, DatabaseNode targetDatabase, LazyValueHolder lvh) {
    if (views == null) {
      return;
    }

    List<ScopedPropertyStore> list = new ArrayList<>();
    Connection2 targetConnection = targetDatabase.getConnection();
    for (ViewInfo vi : views) {
      String targetName = vi.getName();
      // Views follow the same naming scheme, checked against the target tree's children and the
      // names already planned in this batch.
      if (targetDatabase.hasChild(vi.getName())) {
        for (int i = 0; i < Integer.MAX_VALUE; i++) {
          if (i == 0) {
            targetName = "Copy_of_" + vi.getName();
          }
          else {
            targetName = String.format("Copy(%d)_of_%s", i, vi.getName());
          }
          boolean exists = targetDatabase.hasChild(targetName);
          boolean planned = false;
          for (ScopedPropertyStore store : list) {
            if (targetName.equals(store.targetName)) {
              planned = true;
              break;
            }
          }
          if (!exists && !planned) {
            break;
          }
        }
      }
      list.add(new ScopedPropertyStore(vi, targetName));
    }

    if (list.isEmpty()) {
      return;
    }

    DatabaseNode sourceDatabase = list.get(0).source.getDatabase();
    Connection2 sourceConnection = sourceDatabase.getConnection();

    ProgressTask parentTask = (ProgressTask) (lvh.isLoaded() ? lvh.getLoaded().orElse(null) : lvh.load().orElse(null));
    ProgressJobFactory jobFactory = navigator2.getJobFactory();
    ProgressTask copyViewsOperation = jobFactory.createBuilder()
        .withParent(parentTask).withTitle("Copy Views - ")
        .withOptions(ProgressOption.PROGRESS_IN_TITLE)
        .withHeaders(new StyledString("Source DB: ")
            .append(sourceDatabase.getLabel()).append(" @ ").append(sourceConnection.getServer().getName()), 
            new StyledString("Target DB: ")
            .append(targetDatabase.getLabel()).append(" @ ").append(targetConnection.getServer().getName()))
        .build();

    int[] finished = new int[] { 0, list.size() };
    copyViewsOperation.update(finished[0], finished[1]);

    for (ScopedPropertyStore store : list) {
      Function<String, Void> onSuccess = (v) -> {
        WidgetUtils.runAsync(() -> {
          finished[0]++;
          if (finished[0] >= finished[1]) {
            copyViewsOperation.complete();
          }
          else {
            copyViewsOperation.update(finished[0], finished[1]);
          }
          navigator2.getMenuOwner().refreshDatabase(targetDatabase);
        });
        return null;
      };

      Consumer<Throwable> onError = (e) -> {
        String wrapped = ErrorFactory.wrap("", e);
        onSuccess.apply(wrapped);
      };

      ProgressTask viewOperation = jobFactory.createBuilder()
          .withParent(copyViewsOperation).onSuccess(onSuccess).onError(onError)
          .withLabel(store.source.getLabel().append(" \u2192 ").append(store.targetName))
          .withOptions(ProgressOption.INDETERMINATE_PROGRESS, ProgressOption.ADD_PROGRESS_AT_END)
          .build();
      TaskHandle handle = appService.getDocsView().copyView(store.source.getDefinition(),
          viewOperation, targetConnection, targetDatabase.getName(), store.targetName);
      viewOperation.attachHandle(handle);
      copyViewsOperation.attachHandle(handle);
    }

    navigator2.getTaskRegistry().register(copyViewsOperation);
    refreshTree();
  }

  /**
   * The method opens a dialog, which reads in the collection to create a view on, and then opens
   * the create view dialog for it.
   */
  void addView() {
    TreeItem[] selection = navigator2.getMenuOwner().getSelection();
    if (isSelectionEmpty(selection)) {
      return;
    }
    TreeItem si = selection[0];
    Object data = si.getData();
    DatabaseNode databaseNode = null;
    if (data instanceof DatabaseNode) {
      databaseNode = (DatabaseNode) data;
    }
    else if (data instanceof CollectionWrapperNode) {
      databaseNode = ((CollectionWrapperNode) data).getDatabaseNode();
    }
    else if (data instanceof CollectionInfo) {
      databaseNode = ((CollectionInfo) data).getDatabase();
    }
    else {
      return;
    }

    ViewNameDialog dialog = new ViewNameDialog(getShell(),
        databaseNode.getConnection(), databaseNode.getName(), "Add View",
        "Please enter the collection you want to create a view on:", false);

    boolean ok = dialog.open() == 0;
    if (!ok) {
      return;
    }

    List<String> result = dialog.getResults();
    // Only a single chosen collection opens the create view dialog, and any other count does
    // nothing.
    if (result.size() != 1) {
      return;
    }
    openCreateViewDialog(databaseNode.getConnection(), databaseNode.getName(), result.get(0));
  }
   
  void openCreateDialog(String type) {
    TreeItem[] selection = navigator2.getMenuOwner().getSelection();
    if (isSelectionEmpty(selection)) {
      return;
    }
    TreeItem si = selection[0];
    Object data = si.getData();
    DatabaseNode databaseNode = null;
    if (data instanceof DatabaseNode) {
      databaseNode = (DatabaseNode) data;
    } 
    else if (data instanceof DatabaseWrapperNode) {
      databaseNode = ((DatabaseWrapperNode) data).getDatabaseNode();
    }
    else {
      return;
    }

    CreateObjectDialog dialog = new CreateObjectDialog(getShell(), databaseNode.getConnection(), databaseNode.getName());
    boolean ok = dialog.open() == 0;
    if (!ok) {
      return;
    }
    appService.createCollection(databaseNode, dialog.getObjectName(),
        dialog.getOption1(), dialog.getOption2(), dialog.getOption3(), dialog.getOption4(),dialog.getOption5(),
        dialog.getOption6(), dialog.getOption7(), dialog.getOption8(), dialog.getOption9(),dialog.getOption10(), type);
  }

  /**
   * Passes a change of the data object represented by the event on to the database tree.
   * 
   * @param connection The connection (server) of interest.
   * @param dnode The database node of interest.
   * @param evt The event that has fired.
   * @param value The value that goes with the event.
   */
  public void notifyChanged(Connection2 connection, DatabaseNode dnode, ChangeEvent evt, String value) {
    DatabaseMenuOwner cmp = navigator2.getMenuOwner();
    if (cmp == null) {
      // component not opened
      return;
    }

    cmp.notifyChanged(connection, dnode, evt, value);
  }

  /**
   * Passes a name change of the given connection on to the database tree.
   * 
   * @param connection The connection (server) of interest.
   * @param name The new name.
   */
  public void notifyNameChanged(Connection2 connection, String name) {
    DatabaseMenuOwner cmp = navigator2.getMenuOwner();
    if (cmp == null) {
      // component not opened
      return;
    }

    cmp.notifyNameChanged(connection, name);
  }

  /**
   * If selection points to a database (or its views node), then hands that database to the
   * application service.
   */
  void dropCollection() {
    TreeItem[] selection = navigator2.getMenuOwner().getSelection();
    if (isSelectionEmpty(selection)) {
      return;
    }
    TreeItem si = selection[0];
    Object data = si.getData();
    DatabaseNode databaseNode = null;
    if (data instanceof DatabaseNode) {
      databaseNode = (DatabaseNode) data;
    }
    else if (data instanceof ViewWrapperNode) {
      databaseNode = ((ViewWrapperNode) data).getDatabaseNode();
    }

    // Placeholder databases are skipped, since only real databases are passed on.
    if (databaseNode == null || databaseNode.isPlaceholder()) {
      return;
    }

    appService.addGridFsBucket(databaseNode);
  }
}
