package t3.k.sharing;

/**
 * Handler that invalidates the property store for every handled item.
 */
class ShareResponseVisitor implements EventHandler {

    /**
     * Every handle overload does the same thing, invalidating this store, whatever the item type.
     */
    final PropertyStore handler;
    /**
     * Stored but not used by any method shown here.
     */
    final EventDispatcher source;

    // Constructor
    
    ShareResponseVisitor(PropertyStore csts, EventDispatcher ses) {
        handler = csts;
        source = ses;
    }

    @Override
    public void handle(FolderShareItem item) {
        handler.invalidate();
    }

    @Override
    public void handle(QuickShareItem item) {
        handler.invalidate();
    }

    @Override
    public void handle(InvitationItem ctrl) {
        handler.invalidate();
    }

    @Override
    public void handle(ShareItem ctrl) {
        handler.invalidate();
    }

    @Override
    public void handle(ServiceItem ctrl) {
        handler.invalidate();
    }

    @Override
    public void handle(ShareItemInfo ctrl) {
        handler.invalidate();
    }

    @Override
    public void handle(ResourceShareItem ctrl) {
        handler.invalidate();
    }

    @Override
    public void handle(ContactShareItem ctrl) {
        handler.invalidate();
    }

    @Override
    public void handle(StageNode ctrl) {
        handler.invalidate();
    }
}
