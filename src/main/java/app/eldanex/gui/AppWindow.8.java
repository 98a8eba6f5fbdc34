package app.eldanex.gui;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.jetbrains.annotations.NotNull;
import org.pmw.tinylog.Logger;
import app.galtator.ui.GaltaTorTab;
import t3.eldanex.gui.access.RolesTab;
import t3.eldanex.gui.access.UsersTab;
import t3.eldanex.gui.buckets.BucketTab;
import t3.eldanex.gui.dialogs.NavigatorHost;
import t3.eldanex.gui.index.IndexChangeNotifier;
import t3.eldanex.gui.index.IndexEvent;
import t3.eldanex.gui.index.IndexManagerTab;
import t3.eldanex.gui.mapreduce.MapReduceTab;
import t3.eldanex.gui.messages.MessageSink;
import t3.eldanex.gui.reports.ui.ReportTab;
import t3.eldanex.gui.stats.IndexPropertiesTab;
import t3.eldanex.gui.storedfunctions.StoredFunctionsPanel;
import t3.utils.LicenseChecker;
import t3.utils.LicenseFeature;
import app.utils.connman.Connection;
import app.utils.connman.ConnectionKey;
import app.utils.connman.ViewInfo;
import t3.utils.extended.ExtendedTab;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.layout.TabLayoutData;
import t3.utils.mongousers.model.MongoRole;
import t3.utils.mongousers.model.MongoUser;
import t3.utils.swt.tabs.AppTabItem;
import t3.utils.swt.tabs.BaseTab;
import t3.utils.swt.tabs.ClientHandle;
import t3.utils.swt.tabs.ConnectionTab;
import t3.utils.swt.tabs.SessionContext;
import t3.utils.swt.tabs.TabContentComposite;
import t3.utils.tracking.UsageTracker;
import t3.utils.tree.ChangeEvent;
import t3.utils.tree.ChildItem;
import t3.utils.tree.CollectionEvent;
import t3.utils.tree.CollectionInfo;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.DatabaseNode;
import t3.utils.tree.FunctionNode;
import t3.utils.tree.RoleNode;
import t3.utils.tree.TimeSeriesNode;
import t3.utils.tree.UserNode;
import t3.utils.tree.ViewNode;
import t3.utils.tree.groups.ConnectionGroupNode;
import t3.utils.tree.groups.DatabaseGroupNode;
import t3.utils.tree.groups.FunctionGroupNode;
import t3.utils.tree.groups.RoleGroupNode;

public final class AppWindow implements TabLayoutData {

    static Shell mainShell;

    private              MessageSink             tabs;
    private              SessionContext          tabGroup;

    NavigatorHost navigatorPanel;
    private              boolean                 showsMap;

    public ViewTab openView( ConnectionTab context, String name, ViewInfo info, Connection connection ) {
        ClientHandle id = context.getHandle();
        AppTabItem tabItem = context.createTabItem( id );
        tabItem.setShowClose( true );
        ViewTab tab = ViewTab.create( id, this, connection, tabItem, name, info );
        context.showTabItem( tabItem );
        return tab;
    }

    public MessageSink getTabs() { return tabs; }

    private IndexPropertiesTab openDiagramView(
                final String          caption,
                final Connection      conn,
                final String          dbName,
                final String          collectionName,
                final String          diagramFile )
    {
        ClientHandle id = tabGroup.getHandle();
        AppTabItem tabItem = tabGroup.addTabItem( id, false );
        IndexPropertiesTab tab = IndexPropertiesTab.create( id, this, conn, dbName, collectionName, diagramFile, tabItem );
        tabItem.setShowClose( true );
        tabItem.setText( caption );
        tabGroup.showTabItem( tabItem );
        return tab;
    }

    private AppTabItem createTab( final String txt, TabContentComposite content ) {
        ClientHandle id = tabGroup.getHandle();
        AppTabItem tabItem = tabGroup.createTabItem( id );
        tabItem.setShowClose( true );
        tabItem.setText( txt );
        tabItem.setControl( content );
        tabGroup.showTabItem( tabItem );
        return tabItem;
    }

    public void refreshActive() { openFor( tabGroup.getHandle() ); }

    public void openFor( final ClientHandle event )
    {
        ConnectionTab context = event.getConnectionTab();
        if( isGone( context ) ) return;

        BaseTab activeTab = (BaseTab) lookupContent( context, BaseTab.class );
        DatabaseMenuOwner position = navigatorPanel.getNavigator();
        // A focused navigator or a shown map means the request comes from the tree, so the tab
        // contents are ignored and the selection decides.
        if( position.isFocused() || ( showsMap ) ) { position.openMapReduceForSelection(); return; }

        // Without a tab that names a valid database and collection there is nothing to prefill, so
        // the selection is used instead.
        if( activeTab == null
                || isInvalidName( activeTab.getDatabaseName() )
                || isInvalidName( activeTab.getCollectionName() ) ) {
            position.openMapReduceForSelection();
            return;
        }
        // ViewTab is checked before opening because a view cannot run Map-Reduce; other extended
        // tabs pass their current map, reduce and finalize texts. The finalize value is joined to
        // "" so a null becomes the text "null".
        if( activeTab instanceof ExtendedTab )
            if( activeTab instanceof ViewTab )
                MessageDialogs.showInfo( getShell(), "Map-Reduce Tab", "Views do not support Map-Reduce operations" );
            else openMapReduce( event, activeTab.getConnection(), activeTab.getDatabaseName(), activeTab.getCollectionName(),
                                ((ExtendedTab)activeTab).getMapText(),
                                ((ExtendedTab)activeTab).getReduceText(),
                                ((ExtendedTab)activeTab).getFinalizeValue() + "" );
        else                    openMapReduce( event, activeTab.getConnection(), activeTab.getDatabaseName(), activeTab.getCollectionName(),
                                null, null, null );
    }

    public MapReduceTab openMapReduce( final ClientHandle id,
                                       final Connection     connection,
                                       final String         database,
                                       final String         collectionName,
                                       final String         map,
                                       final String         reduce,
                                       final String         finalize )
    {
        // Returns null without opening a tab when the license lacks Map-Reduce; callers must
        // accept null.
        if( !LicenseChecker.checkFeature( getShell(), LicenseFeature.MAP_REDUCE ) ) return null;
        UsageTracker.INSTANCE.logOpenedMapReduceScreen();
        ConnectionTab context = id.getConnectionTab();
        AppTabItem tabItem = context.createTabItem( id );
        MapReduceTab tab = MapReduceTab.create( id, this, connection, database, collectionName, map, reduce, finalize, tabItem );
        context.showTabItem( tabItem );
        return tab;
    }

    public void removeTab( final ClientHandle id ) { navigatorPanel.getNavigator().removeTab( id ); }

    public StoredFunctionsPanel openSelectedStoredFunctions()
    {
        TreeItem[] selection = navigatorPanel.getNavigator().getSelectedItems();
        // Only the first selected item is used when several are selected.
        if(  isEmpty( selection ) ) return null;
        return openStoredFunctions( selection[ 0 ].getData() );
    }

    public StoredFunctionsPanel openStoredFunctions( Object element ) {

        // Check for irrelevant tree item selection ...
        if( element == null ) return null;

        // Every accepted node type leads to its database, so functions open per database whatever
        // level of the tree was selected.
        final DatabaseNode dbNode;
        if(        element instanceof DatabaseNode      ) dbNode = (DatabaseNode) element;
        else if(   element instanceof DatabaseGroupNode ) dbNode = ((DatabaseGroupNode) element).getDatabaseNode();
        else if(   element instanceof CollectionInfo    ) dbNode = ((CollectionInfo) element).getDatabaseNode();
        else if(   element instanceof FunctionGroupNode ) dbNode = ((FunctionGroupNode) element).getDatabaseNode();
        else if(   element instanceof FunctionNode      ) dbNode = ((FunctionNode) element).getDatabaseNode();
        else return null;

        // Create the requested tab item ...
        UsageTracker.INSTANCE.logOpenedStoredJsManager();
        Connection conn = dbNode.getConnectionNode().getConnection();
        ClientHandle id = tabGroup.getHandle();
        AppTabItem tabItem = tabGroup.createTabItem( id );
        tabItem.setShowClose( true );
        tabItem.setText( "Stored Functions: " + dbNode.getName() );

        final StoredFunctionsPanel tab =
                    StoredFunctionsPanel.create( id, this, conn, dbNode.getName() );
        tabItem.setControl( tab );
        tabGroup.showTabItem( tabItem );

        return tab;
    }

    BucketTab openBucketView( final String        collection,
                            final String        database,
                            final Connection    connection1 )
    {
        ClientHandle id = tabGroup.getHandle();
        AppTabItem tabItem = tabGroup.createTabItem( id );
        tabItem.setShowClose( true );
        // The tab key joins connection, collection, database and kind, so bucket tabs can be told
        // apart from collection tabs on the same names.
        tabItem.setTabKey( Connection.createTabKey( connection1, collection, database, NodeKind.BUCKET ) );

        final BucketTab tab =
                BucketTab.create( id, this, connection1, collection, database, tabItem );
        tabGroup.showTabItem( tabItem );
        return tab;
    }
    public void notifyBucketChanged( final CollectionInfo bucket ) {
        Connection    connection1 = bucket.getConnection();
        if( connection1                      == null ) return;
        final DatabaseNode  database = bucket.getDatabaseNode();
        if( database                        == null ) return;
        for( final ConnectionTab context : ConnectionTab.getAllInstances() ) {
            if(          isGone( context ) ) continue;
            for( AppTabItem tabItem : context.getTabItems() ) {

                TabContentComposite content = tabItem.getContent();
                // Only open tabs on the same connection key, database and collection are
                // refreshed; tabs with no connection are skipped.
                if(   ! (content instanceof PanelOwner) )   continue;
                PanelOwner item = (PanelOwner) content;
                if( item.getConnection()             == null   ) continue;

                if(  !    connection1.getKey().equals ( item.getConnection().getKey() ) ) continue;
                if(  !    database.getName().equals(item.getDatabaseName()) ) continue;
                if(  !    bucket.getName().equals(item.getCollectionName()) ) continue;
                item.refresh();
            }
        }

        // The cache entry is dropped after the tabs refresh, so later reads fetch the changed
        // bucket again.
        connection1.getCache().invalidate(database.getName(), bucket.getName());
    }

    @SuppressWarnings("unchecked")
    public void removeSelectedItems( final List items )
    {
        if( mainShell.isDisposed() ) return;
        Set<DatabaseNode> nodes = new HashSet<>();
        Set<DatabaseNode> connNodes = new HashSet<>();
        for( ChangeEvent event : (List<ChangeEvent>)  items ) {

            DatabaseNode node1 = event.getDatabaseNode();
            // Any item with an incomplete chain to its connection key ends the whole batch, not
            // just that item, and the tree refresh below is then skipped for items already
            // removed.
            if( node1           == null ) return;
            ConnectionNode node2 = node1.getConnectionNode();
            if( node2           == null ) return;
            Connection    connection3 = node2.getConnection();
            if( connection3       == null ) return;
            if( connection3.getKey() == null ) return;

            // Every touched database is refreshed once at the end; the set keeps a batch in one
            // database from refreshing it repeatedly.
            nodes.add( node1 );
            if( event instanceof  CollectionInfo ) {

                connection3.removeCollection( node1.getName(), event.getName() );

                // Remember the database nodes whose removed collections are time series ...
                Boolean capped = ((CollectionInfo) event).isTimeSeries();
                // Boolean.TRUE.equals treats a null flag as false, so an unknown state does not
                // force a database reload.
                if( Boolean.TRUE.equals( capped ) )
                    connNodes.add( event.getDatabaseNode() );
            }
            else if( event instanceof ViewNode ) {

                connection3.removeView( node1.getName(), event.getName() );
            }
            // Tabs must close while the event still reaches its parent, because matching reads its
            // names and database before event.remove() detaches it.
            closeRelatedViews( event, connection3.getKey(), node1 );

            // Update internal model ...
            if( event.isInBucket() ) {
                ChildItem child = node1.findChildItem( event.getBucketName() );
                if( child!= null ) child.remove();
            }
            event.remove();
        }

        // Update tree view ...
        refreshViewer         ( nodes     );
        updateNodes           ( connNodes );
    }

    private void updateNodes(
                final Set<DatabaseNode>             nodes )
    {
        for ( DatabaseNode node1 : nodes ) {
            getTreeWrapper().reloadDatabase ( node1 );
        }
    }

    private void refreshViewer(
                final Set<DatabaseNode>             nodes )
    {
        final TreeViewer viewer = navigatorPanel.getNavigator().getTreeViewer();
        for ( DatabaseNode node1 : nodes ) {
            viewer.refresh( node1, /*updateLabels*/ true );
            viewer.update ( node1,  /*properties*/ null );
        }
    }

    private void closeRelatedViews( final ChangeEvent event, final ConnectionKey connection3, final DatabaseNode node1)
    {
        // Close, eventually, all open views ...
        // I.e., for each opened view on the removed model node we destroy the view tab.
        for( final ConnectionTab context : ConnectionTab.getAllInstances() ) {
            if(          isGone( context ) ) continue;
            for( AppTabItem tabItem : context.getTabItems() )
                if( matchesView( tabItem, connection3, event, node1 ) ) tabItem.dispose();
        }
    }

    private boolean matchesView( final AppTabItem tabItem, final ConnectionKey connection3, final ChangeEvent event, final DatabaseNode node1 ) {
        TabContentComposite content = tabItem.getContent();
        if(   ! (content instanceof BaseTab) )   return false;
        BaseTab item = ( BaseTab) content;
        // The event kind limits which tabs close: collections close collection and bucket tabs,
        // views close view and report tabs, and history and index tabs match any event.
        if( ! canShowFor( event, content ) )     return false;
        if( item.getConnection() == null )       return false;

        if(  ! connection3.equals ( item.getConnection().getKey() ) ) return false;
        if(  ! node1.getName().equals ( item.getDatabaseName() ) )   return false;

        String name = getNameFor( event, item );

        // A report built on a view matches by its view name, so removing the view closes the
        // report even when its collection name differs.
        if( event instanceof ViewNode && content instanceof ReportTab ) {
            ReportTab reportTab = (ReportTab) item;
            if( reportTab.isOnView() && name.equals( reportTab.getViewName() ) )
                return true;
        }
        return name.equals(  item.getCollectionName() );
    }

    @NotNull private static String getNameFor( final ChangeEvent event, final BaseTab item ) {
        // Bucket tabs are keyed by bucket name, others by the item's own name; a null name becomes
        // "" so the comparisons below never throw.
        String name2 = item instanceof BucketTab ? event.getBucketName() : event.getName();
        if( name2 == null ) name2 = "";
        return name2;
    }

    @SuppressWarnings( "unchecked" )
    public void removeBuckets( final List items ) {
        if( mainShell.isDisposed() ) return;
        Set<CollectionInfo> capped = new HashSet<>();
        for( CollectionEvent timeSeriesInfo : (List<CollectionEvent>)  items ) {

            // Items whose group has no collection are skipped, not failing the batch.
            CollectionInfo bucket = timeSeriesInfo.getGroup().getCollection();
            if( bucket == null ) continue;

            bucket.removeEntry( timeSeriesInfo );

            DatabaseMenuOwner panel = navigatorPanel.getNavigator();

            // An open index manager on the same collection reloads its list so it does not show
            // the removed index.
            Pair optionalView = findMatchingView( timeSeriesInfo.getConnection(), timeSeriesInfo.getDatabaseName(), timeSeriesInfo.getCollectionName() );
            if( null != optionalView ) {
                ((IndexManagerTab) optionalView.getSecond()).refreshIndexes( null );
            }
            // Update navigator model node ...
            panel.getTreeViewer().refresh( bucket, /*updateLabels*/ true );
            panel.getTreeViewer().update ( bucket,  /*properties*/ null );

            // Both sides of a time series pair are collected, so a change on the bucket or on its
            // view refreshes the partner once after the loop and fires one index event, not one
            // per item.
            if( bucket.isTimeSeries() ||
                bucket.getName().startsWith( "system.buckets." ) ) { capped.add( bucket ); }
        }
        if(CollectionUtils.isNotEmpty(capped)){
           capped.forEach(t->{
               // The cast to TimeSeriesNode holds only because bucket collections in the tree are
               // built as TimeSeriesNode; the other branch looks up that node from the view's
               // name.
               if(t.getName().startsWith("system.buckets."))
               {
                   TimeSeriesNode dbFile = (TimeSeriesNode)t;
                   CollectionInfo bc = dbFile.getDatabaseNode().findCollection(dbFile.getName().replace("system.buckets.", ""));
                   getTreeWrapper().refreshCollection(bc);
               }
               else{
                   // A "system.buckets." collection maps to the view of the same name without the
                   // prefix, e.g. "system.buckets.weather" pairs with "weather"; refreshing the
                   // partner keeps both tree nodes in step after index changes on either side.
                   TimeSeriesNode res = t.getDatabaseNode().findTimeSeriesNode("system.buckets." + t.getName());
                   getTreeWrapper().refreshCollection(res);
               }

           });
           IndexChangeNotifier.getInstance().fire(IndexEvent.TIMESERIES_INDEX_MODIFIED);
        }
    }

    private boolean canShowFor( final  ChangeEvent event, final TabContentComposite content ) {
        if( event instanceof  CollectionInfo && ( content instanceof CollectionTab || content instanceof BucketTab        ) ) return true;
        if( event instanceof     ViewNode    && ( content instanceof     ViewTab     || content instanceof     ReportTab ) ) return true;
        if(        content instanceof GaltaTorTab ) {
            return true;
        }

        if( content instanceof IndexManagerTab )    return true;
        return false;
    }

    public void handleBucketUpdate( final CollectionEvent event ){
        if( mainShell.isDisposed() ) return;

        CollectionInfo collectionInfo = event.getGroup().getCollection();

        collectionInfo.updateEntry( event );

        DatabaseMenuOwner panel = navigatorPanel.getNavigator();

        Pair optionalView = findMatchingView( event.getConnection(), event.getDatabaseName(), event.getCollectionName() );
        if( null != optionalView ) {
            ((IndexManagerTab) optionalView.getSecond()).refreshIndexes( null );
        }
        // Update navigator model node ...
        panel.getTreeViewer().refresh( collectionInfo.getDatabaseNode(), /*updateLabels*/ true );
        panel.getTreeViewer().update ( collectionInfo,             /*properties*/ null );

        // Update tree view ...
        if( ! collectionInfo.isTimeSeries() ) {
            if ( ! collectionInfo.getName().startsWith( "system.buckets." ) ) {
                return;
            }
            else{
                panel.refreshCollection( collectionInfo.getDatabaseNode().findCollection( collectionInfo.getName().replace( "system.buckets.", "" ) ) );
                IndexChangeNotifier.getInstance().fire(IndexEvent.TIMESERIES_INDEX_MODIFIED);

            }
        }
        else {
            panel.refreshCollection( collectionInfo.getDatabaseNode().findTimeSeriesNode( "system.buckets." + collectionInfo.getName() ) );
            IndexChangeNotifier.getInstance().fire(IndexEvent.TIMESERIES_INDEX_MODIFIED);
        }
    }

    /**
     * Tabs without a connection never match; connections compare by key, not by identity.
     */
    private boolean isSameView( final BaseTab item, final Connection conn, final String db ) {
        return          item.getConnection()    !=  null
                && conn.getKey().equals( item.getConnection().getKey() )
                &&      db.equals   ( item.getDatabaseName()      )                  ;
    }

    /**
     * Disposed or null window groups are left out, since their tab items can no longer be read.
     */
    public Stream streamViews() {
        return ConnectionTab.getAllInstances()
                            .stream()
                            .filter( context -> context != null && ! context.isDisposed() )
                            .flatMap( context2 -> Arrays.stream( context2.getTabItems() ) )
                            .map( t -> t.getContent() );
    }

    /**
     * Yields only tabs of the given type on the same connection and database.
     */
    private Stream findViews( final Class type, final Connection conn, final String db ) {
        return streamViews().filter( type::isInstance )
                            .map( type::cast )
                            .filter( (b) -> isSameView( (BaseTab) b, conn, db ) );
    }

    public void createNamedNode( final Connection conn, final String db, final String functionName ) {

        if( mainShell.isDisposed() || StringUtils.isEmpty( functionName ) ) return;
        // Open panels are told first; the tree node is added only when no child of that name
        // exists, so repeated calls never duplicate it.
        findViews( StoredFunctionsPanel.class, conn, db ).forEach( (p) -> ((StoredFunctionsPanel) p).addFunction( functionName ) );

        DatabaseMenuOwner position = navigatorPanel.getNavigator();
        DatabaseNode navigator = position.findDatabaseNode( conn, db );
        if ( navigator == null ) return;
        FunctionGroupNode hleList = navigator.getFunctionsNode();
        // Names compare exactly, with case, so names that differ only by case become separate
        // nodes.
        if( hleList.getChildren().stream().anyMatch( (c) -> c.getName().equals( functionName ) ) ) return;
        new FunctionNode( functionName, hleList );
        position.getTreeViewer().refresh( hleList );
     }

    public void upsertNode( final Connection conn, final String db, final String oldName, final String newName ) {

        if( mainShell.isDisposed() || StringUtils.isEmpty( oldName ) || StringUtils.isEmpty( newName ) ) return;
        findViews( StoredFunctionsPanel.class, conn, db ).forEach( (p) -> ((StoredFunctionsPanel) p).renameFunction( oldName, newName ) );

        DatabaseMenuOwner position = navigatorPanel.getNavigator();
        DatabaseNode navigator = position.findDatabaseNode( conn, db );
        if ( navigator == null ) {
            Logger.warn( "Could not find database node for " + db + "@" + conn.getDisplayName()  );
            return;
        }

        // A missing old name is treated as an insert, so a rename of an unknown function still
        // shows the new name.
        FunctionNode existent = (FunctionNode) navigator.getFunctionsNode().findChild( oldName );
        if( existent != null ) {
            existent.setName( newName );
            position.getTreeViewer().refresh( existent );
        } else {
            new FunctionNode( newName, navigator.getFunctionsNode() );
            position.getTreeViewer().refresh( navigator.getFunctionsNode() );
        }
    }

    public void removeColumns( final Connection conn, final String db, final List<String> oldFileNames )
    {
        // An empty list returns before any panel or tree work; names with no node are dropped, and
        // the tree refreshes only when something was removed.
        if( mainShell.isDisposed() || oldFileNames.isEmpty() ) return;
        findViews( StoredFunctionsPanel.class, conn, db ).forEach( (p) -> ((StoredFunctionsPanel) p).removeFunctions( oldFileNames ) );

        DatabaseMenuOwner position = navigatorPanel.getNavigator();
        DatabaseNode navigator = position.findDatabaseNode( conn, db );
        if ( navigator == null ) {
            Logger.warn( "Could not find database node for " + db + "@" + conn.getDisplayName()  );
            return;
        }

        final FunctionGroupNode navigator2 = navigator.getFunctionsNode();
        final List<FunctionNode> existent = (List)
                oldFileNames.stream().map( navigator2::findChild ).filter( Objects::nonNull ).collect( Collectors.toList() );
        if( !existent.isEmpty() ){
            existent.forEach ( (o) -> o.remove() );
            position.getTreeViewer().refresh( navigator2 );
        }
    }


    public void addValue( final Connection conn, final String db, final MongoUser fileValue )
    {
        if( mainShell.isDisposed() || fileValue == null ) return;
        findViews( UsersTab.class, conn, db ).forEach( (p) -> ((UsersTab) p).addUser( fileValue ) );

        DatabaseMenuOwner position = navigatorPanel.getNavigator();
        DatabaseNode navigator = position.findDatabaseNode( conn, db );
        if ( navigator == null ) {
            Logger.warn( "Could not find database node for " + db + "@" + conn.getDisplayName()  );
            return;
        }
        ConnectionGroupNode hleList = navigator.getUsersNode();

        // A user already present by name is left as it is; use upsertValue to replace its data.
        if( hleList.getChildren()
                   .stream()
                   .anyMatch( (c) -> c.getName().equals( fileValue.getName() ) ) ) return;
        new UserNode( fileValue, hleList );
        position.getTreeViewer().refresh( hleList );
    }

    public void upsertValue( final Connection conn, final String db, final String oldName, final MongoUser value )
    {
        if( mainShell.isDisposed() || StringUtils.isEmpty( oldName ) || value == null ) return;
        findViews( UsersTab.class, conn, db ).forEach( (p) -> ((UsersTab) p).updateUser( oldName, value ) );

        DatabaseMenuOwner position = navigatorPanel.getNavigator();
        DatabaseNode navigator = position.findDatabaseNode( conn, db );
        if ( navigator == null ) {
            Logger.warn( "Could not find database node for " + db + "@" + conn.getDisplayName()  );
            return;
        }

        ConnectionGroupNode navigator2 = navigator.getUsersNode();
        UserNode       existent = (UserNode) navigator2.findChild(oldName);
        if( existent != null ) {
            // The node's model takes the new user and its label is rebuilt, since the name may
            // have changed.
            existent.getModel().setUser( value );
            existent.refreshLabel();
            position.getTreeViewer().refresh( existent );
        } else {
            new UserNode( value, navigator2 );
            position.getTreeViewer().refresh( navigator2 );
        }
    }

    public void removeValues( final Connection conn, final String db, final List<String> oldFileNames )
    {
        if( mainShell.isDisposed() || oldFileNames.isEmpty() ) return;

        findViews( UsersTab.class, conn, db ).forEach( (p) -> ((UsersTab) p).removeUsers( oldFileNames ) );

        DatabaseMenuOwner position = navigatorPanel.getNavigator();
        DatabaseNode navigator = position.findDatabaseNode( conn, db );
        if ( navigator == null ) {
            Logger.warn( "Could not find database node for " + db + "@" + conn.getDisplayName()  );
            return;
        }

        final ConnectionGroupNode navigator2 = navigator.getUsersNode();
        final List<UserNode> existent = (List)
                oldFileNames.stream().map( navigator2::findChild ).filter( Objects::nonNull ).collect( Collectors.toList() );
        if( !existent.isEmpty() ){
            existent.forEach ( (o) -> o.remove() );
            position.getTreeViewer().refresh( navigator2 );
        }
    }

    public void addRelation( final Connection conn, final String db, final MongoRole fileValue )
    {
        if( mainShell.isDisposed() || fileValue == null ) return;

        findViews( RolesTab.class, conn, db ).forEach( (p) -> ((RolesTab) p).addRole( fileValue ) );

        DatabaseMenuOwner position = navigatorPanel.getNavigator();
        DatabaseNode navigator = position.findDatabaseNode( conn, db );
        if ( navigator == null ) {
            Logger.warn( "Could not find database node for " + db + "@" + conn.getDisplayName()  );
            return;
        }
        RoleGroupNode hleList = navigator.getRolesNode();
        // A role already present by name is not added again.
        if( hleList.getChildren().stream().anyMatch( (c) -> c.getName().equals( fileValue.getName() ) ) ) return;
        new RoleNode( fileValue, hleList );
        position.getTreeViewer().refresh( hleList );
    }

}
