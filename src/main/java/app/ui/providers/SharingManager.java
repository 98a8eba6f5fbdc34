package app.ui.providers;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.function.Function;

import org.bson.types.ObjectId;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import app.sharing.FolderInvitation;
import app.sharing.ItemType;
import app.sharing.Message;
import app.sharing.ConflictResolution;
import t3.k.sharing.EventDispatcher;
import t3.k.sharing.EventHandler;
import t3.k.sharing.TeamSharingApi;
import app.eldanex.gui.AppWindow;
import t3.eldanex.gui.recent.Bookmark;
import t3.eldanex.gui.editing.DataResourceSaver;
import t3.veltavio.connection.SqlConnection;
import t3.utils.analytics.UsageTracker;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionManager;
import app.utils.connman.SqlConnectionManager;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.dialogs.notifications.DialogHelper;
import t3.utils.gui.dialogs.notifications.DialogType;
import t3.utils.gui.dialogs.notifications.NotificationMessage;
import app.utils.query.bookmark.core.QueryResourceSource;
import app.utils.query.bookmark.core.BookmarkSource;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.WidgetUtils;

/**
 * Process-wide singleton that tracks which folder invitations and Quick Share requests have been
 * shown, and notifies registered listeners when either set changes.
 */
public enum SharingManager {
   INSTANCE;
   /**
    * Cap used to detect a full set: when a set holds exactly this many entries before a removal,
    * the server is queried again, because it may hold more items than were shown.
    */
   public static final int MAX_INVITES_NBR = 100;
   /**
    * Listener sets are plain HashSets, so adding the same Runnable twice registers it once, and
    * listeners run in no fixed order.
    */
   private final Set<Runnable> onQuickShareUpdate = new HashSet<>();
   private final Set<Runnable> onFolderInvitationsUpdate = new HashSet<>();
   /**
    * Insertion-ordered so items are listed in the order their notifications were raised;
    * membership also stops a notification from being shown twice.
    */
   private final Set<FolderInvitation> alreadyShownInvitations = new CopyOnWriteArraySet<>();
   private final Set<Message> alreadyShownQuickShares = new CopyOnWriteArraySet<>();
   /**
    * Returns the live set, not a copy, so callers see later additions and removals and can modify
    * it.
    */
   public Set getTeamSharingFolderInvitations() {
      return this.alreadyShownInvitations;
   }
   public int getNbrTeamSharingFolderInvitations() {
      return this.alreadyShownInvitations.size();
   }
   public Set<Message> getQuickShareInvitations() {
      return this.alreadyShownQuickShares;
   }
   public int getNbrQuickShareInvitations() {
      return this.alreadyShownQuickShares.size();
   }
   public void addOnQuickShareUpdate(Runnable action) {
      this.onQuickShareUpdate.add(action);
   }
   public void removeOnQuickShareUpdate(Runnable action) {
      this.onQuickShareUpdate.remove(action);
   }
   public void addOnFolderInvitationsUpdate(Runnable action) {
      this.onFolderInvitationsUpdate.add(action);
   }
   public void removeOnFolderInvitationsUpdate(Runnable action) {
      this.onFolderInvitationsUpdate.remove(action);
   }
   public void setupEventHandler() {
      EventDispatcher.INSTANCE.addEventHandler(this.createNotificationHandler());
   }
   /**
    * Runs on a common-pool thread, so listeners are invoked off the UI thread and must marshal any
    * widget work themselves.
    */
   public void retrieveInvitationsAndNotify() {
      CompletableFuture.runAsync(() -> {
         // Items already in the set are skipped by showFolderInvitationNotification, so calling
         // this repeatedly only raises notifications for new invitations.
         for (FolderInvitation invitation : (List<FolderInvitation>) TeamSharingApi.getInvitations()) {
            this.showFolderInvitationNotification(invitation);
         }
         // Listeners run once after the whole batch rather than once per invitation.
         this.onFolderInvitationsUpdate.forEach(Runnable::run);
      });
   }
   public void retrieveQuickSharesAndNotify() {
      CompletableFuture.runAsync(() -> {
         for (Message quickShare : (List<Message>) TeamSharingApi.getQuickShares()) {
            this.showQuickShareNotification(quickShare);
         }
         this.onQuickShareUpdate.forEach(Runnable::run);
      });
   }
   private void removeQuickShares(List ids) {
      // Captured before removal because the size check must reflect the set as it was; with 100
      // entries, removing 3 leaves 97, and the refetch is still wanted.
      boolean limitWasReached = this.getNbrQuickShareInvitations() == MAX_INVITES_NBR;
      this.alreadyShownQuickShares.removeIf(qs -> ids.contains(qs.getId().toHexString()));
      // If the notification limit was reached, retrieve new invitations from the server
      if (limitWasReached) {
         // The refetch raises listeners itself once new items arrive, so they are not also run
         // here.
         this.retrieveQuickSharesAndNotify();
      } else {
         this.onQuickShareUpdate.forEach(Runnable::run);
      }
   }
   private void removeQuickShare(Message quickShare) {
      if (quickShare == null) return;
      // Uses == rather than >=, so a set that somehow grew past the cap does not trigger a
      // refetch.
      boolean limitWasReached = this.getNbrQuickShareInvitations() == MAX_INVITES_NBR;
      boolean wasRemoved = this.alreadyShownQuickShares.remove(quickShare);
      // If the notification limit was reached, retrieve new invitations from the server
      if (limitWasReached && wasRemoved) {
         this.retrieveQuickSharesAndNotify();
      } else if (wasRemoved) {
         this.onQuickShareUpdate.forEach(Runnable::run);
      }
   }
   /**
    * A null result from the lookup is ignored by removeQuickShare, so an unknown id does nothing.
    */
   final void deleteQuickShareContainer(ObjectId id) {
      Message quickShare = this.alreadyShownQuickShares
            .stream()
            .filter(qs -> Objects.equals(qs.getId(), id))
            .findAny()
            .orElse(null);
      this.removeQuickShare(quickShare);
   }
   private void removeFolderInvitations(List ids) {
      // Same rule as for Quick Shares: a full set before removal means more invitations may be
      // waiting on the server.
      boolean limitWasReached = this.getNbrTeamSharingFolderInvitations() == MAX_INVITES_NBR;
      this.alreadyShownInvitations.removeIf(i -> ids.contains(i.getId().toHexString()));
      // If the notification limit was reached, retrieve new invitations from the server
      if (limitWasReached) {
         this.retrieveInvitationsAndNotify();
      } else {
         this.onFolderInvitationsUpdate.forEach(Runnable::run);
      }
   }
   private void removeFolderInvitation(FolderInvitation invitation) {
      if (invitation == null) return;
      boolean limitWasReached = this.getNbrTeamSharingFolderInvitations() == MAX_INVITES_NBR;
      boolean wasRemoved = this.alreadyShownInvitations.remove(invitation);
      // If the notification limit was reached, retrieve new invitations from the server
      if (limitWasReached && wasRemoved) {
         this.retrieveInvitationsAndNotify();
      } else if (wasRemoved) {
         this.onFolderInvitationsUpdate.forEach(Runnable::run);
      }
   }
   final void deleteFolderInvitation(ObjectId id) {
      FolderInvitation inv = this.alreadyShownInvitations
            .stream()
            .filter(i -> Objects.equals(i.getId(), id))
            .findAny()
            .orElse(null);
      this.removeFolderInvitation(inv);
   }
   /**
    * Fetches one invitation by id; a null result is read as already handled and reported to the
    * user on the UI thread.
    */
   final void retrieveInvitationAndNotify(String id) {
      CompletableFuture.supplyAsync(() -> TeamSharingApi.getInvitation(id)).thenAccept(invitation -> {
         if (invitation == null) {
            WidgetUtils.runOnUiThread(
                  () ->
                        MessageDialogs.showError(
                              AppWindow.getShell(),
                              "Invitation not found",
                              "The invitation could not be found. Has it already been accepted or declined?"
                        )
            );
         } else {
            // Adding to the shown set happens here, off the UI thread; the notification itself is
            // posted to the UI thread.
            this.showFolderInvitationNotification(invitation);
            this.onFolderInvitationsUpdate.forEach(Runnable::run);
         }
      });
   }
   final void retrieveQuickSharePreviewAndNotify(String id) {
      CompletableFuture.supplyAsync(() -> TeamSharingApi.getQuickSharePreview(id)).thenAccept(qs -> {
         if (qs == null) {
            WidgetUtils.runOnUiThread(this::showErrorQuickShareNotFound);
         } else {
            this.showQuickShareNotification(qs);
            this.onQuickShareUpdate.forEach(Runnable::run);
         }
      });
   }
   /**
    * Show the basic details of an invitation to join a shared folder.
    *
    * @param invitation The invitation to open.
    */
   public void showInvitationDetails(FolderInvitation invitation) {
      // Blocks until the dialog closes; the index matches the button array, so 0 is Accept and 1
      // is Decline, and any other value (such as closing the window) does nothing.
      int r = MessageDialogs.openCustomDialog(
            AppWindow.getShell(),
            "Team Sharing folder invitation",
            (Function<Composite, Control>) parent -> {
               Composite container = new Composite(parent, SWT.NONE);
               container.setLayout(LayoutBuilder.createDefault().build());

               Label info = new Label(container, SWT.WRAP);
               info.setLayoutData(GridDataBuilder.createFilled().setAlignment(SWT.FILL, SWT.BEGINNING).setGrabExcessSpace(true,
                                                                                                      false)
                                                 .build());
               info.setText(
                     String.format(
                           "%s is inviting you to join the shared folder \"%s\" as %s.",
                           invitation.getCreator().getDisplayName(),
                           invitation.getFolderName(),
                           invitation.getRight().getInviteAction()
                     )
               );

               Label question = new Label(container, SWT.WRAP);

               question.setLayoutData(GridDataBuilder.createFilled().setAlignment(SWT.FILL, SWT.BEGINNING).setGrabExcessSpace(true,
                                                                                                  false).build());
               question.setText("Would you like to accept the invitation?");
               return container;
            },
            3,
            new String[] {
                  "Accept Invitation",
                  "Decline Invitation"
            },
            0
      );
      // Acceptance runs asynchronously, so the dialog has already closed before the outcome is
      // known.
      if (r == 0) {
         this.acceptSharedFolderInvitation(invitation);
      } else if (r == 1) {
         this.declineSharedFolderInvitation(invitation);
      }
   }
   /**
    * Accept all pending team sharing folder invitations.
    */
   public void acceptAllSharedFolderInvitations() {
      // Accept the invitations asynchronously
      CompletableFuture.supplyAsync(() ->
         TeamSharingApi.acceptInvitations(
            alreadyShownInvitations.stream().map(FolderInvitation::getId).map(ObjectId::toHexString).toList()
         )
      ).thenAccept(acceptedInvitations -> {
         // If no error was encountered
         if (acceptedInvitations != null) {
            // Counts are compared, not ids; with 5 shown and 4 ids returned the user sees the
            // partial-failure error. The comparison must happen before removeFolderInvitations
            // shrinks the set.
            boolean allAccepted = alreadyShownInvitations.size() == acceptedInvitations.size();
            // Update invitation list
            this.removeFolderInvitations(acceptedInvitations);
            // Show the appropriate message
            WidgetUtils.runOnShellThread(
               AppWindow.getShell(),
               () -> {
                  if (!allAccepted) {
                     MessageDialogs.showError(
                        AppWindow.getShell(),
                        "Error accepting invitations",
                        "Some invitations could not be accepted. Have they already been accepted or declined?"
                     );
                  } else {
                     DialogHelper.instance.show(
                        AppWindow.getShell(),
                        DialogType.SUCCESS,
                        "You have successfully joined the shared folders."
                     );
                  }
               }
            );
            // Logged as team sharing (first flag true) and as a bulk action (last flag true).
            UsageTracker.INSTANCE.logQuickShareAcceptInvite(true, ItemType.UNKNOWN, allAccepted, true);
         } else {
            WidgetUtils.runOnShellThread(
               AppWindow.getShell(),
               () ->
                     MessageDialogs.showError(
                           AppWindow.getShell(),
                           "Error accepting invitations",
                           "An error occurred trying to accept the invitations. Please try again, and contact the support if this keeps happening."
                     )
            );
            UsageTracker.INSTANCE.logQuickShareAcceptInvite(true, ItemType.UNKNOWN, false, true);
         }
      });
   }
   /**
    * Decline all pending team sharing folder invitations.
    */
   public void declineAllSharedFolderInvitations() {
      // Decline the invitations asynchronously
      CompletableFuture.supplyAsync(() ->
        TeamSharingApi.declineInvitations(
                alreadyShownInvitations.stream().map(FolderInvitation::getId).map(ObjectId::toHexString).toList()
        )
      ).thenAccept(declinedInvitations -> {
         // If no error was encountered
         if (declinedInvitations != null) {
            // Computed before removal for the same reason as in the accept-all path; a full
            // success shows no dialog here, unlike accept-all.
            boolean allRejected = alreadyShownInvitations.size() == declinedInvitations.size();
            this.removeFolderInvitations(declinedInvitations);
            // Show the appropriate message
            if (!allRejected) {
               WidgetUtils.runOnShellThread(
                  AppWindow.getShell(),
                  () -> {
                     MessageDialogs.showError(
                        AppWindow.getShell(),
                        "Error declining invitations",
                        "Some invitations could not be declined. Have they already been accepted or declined?"
                     );
                  }
               );
            }
            UsageTracker.INSTANCE.logQuickShareRejectInvite(true, ItemType.UNKNOWN, allRejected, true);
         } else {
            WidgetUtils.runOnShellThread(
               AppWindow.getShell(),
               () -> {
                  MessageDialogs.showError(
                     AppWindow.getShell(),
                     "Error declining invitations",
                     "An error occurred trying to decline the invitations. Please try again, and contact the support if this keeps happening."
                  );
               }
            );
            UsageTracker.INSTANCE.logQuickShareRejectInvite(true, ItemType.UNKNOWN, false, true);
         }
      });
   }
   /**
    * Accept the specified team sharing folder invitation.
    *
    * @param invitation The invitation to accept.
    */
   public void acceptSharedFolderInvitation(FolderInvitation invitation) {
      // Accept the invitation asynchronously
      CompletableFuture.supplyAsync(invitation::accept).thenAccept(accepted -> {
         // Show message on the UI thread
         WidgetUtils.runOnShellThread(
               AppWindow.getShell(),
               () -> {
                  // The invitation is removed after either outcome, since a failure usually means
                  // it was already handled elsewhere.
                  if (accepted) {
                     DialogHelper.instance.show(
                           AppWindow.getShell(),
                           DialogType.SUCCESS,
                           "You have successfully joined the shared folder " + invitation.getFolderName() + "."
                     );
                  } else {
                     MessageDialogs.showError(
                           AppWindow.getShell(),
                           "Error accepting invitation",
                           "The invitation could not be accepted. Has it already been accepted or declined?"
                     );
                  }
                  // Remove invitation from list
                  removeFolderInvitation(invitation);
                  // Register that the user has accepted an invitation
                  UsageTracker.INSTANCE.logQuickShareAcceptInvite(true, ItemType.UNKNOWN, accepted, false);
               }
         );
      });
   }
   /**
    * Decline the specified team sharing folder invitation.
    *
    * @param invitation The invitation to decline.
    */
   public void declineSharedFolderInvitation(FolderInvitation invitation) {
      // Decline the invitation asynchronously
      CompletableFuture.supplyAsync(invitation::decline).thenAccept(declined -> {
         // Show message on the UI thread
         WidgetUtils.runOnShellThread(
               AppWindow.getShell(),
               () -> {
                  if (!declined) {
                     MessageDialogs.showError(
                           AppWindow.getShell(),
                           "Error declining invitation",
                           "The invitation could not be declined. Has it already been accepted or declined?"
                     );
                  }
                  // Register that the user has rejected an invitation
                  UsageTracker.INSTANCE.logQuickShareRejectInvite(true, ItemType.UNKNOWN, declined, false);
                  // Remove invitation from the list of shown invitations
                  removeFolderInvitation(invitation);
               }
         );
      });
   }
   /**
    * Clear the list of previously displayed invites so that we can retrieve invites again.
    */
   public void resetInvites() {
      // Clearing both sets lets the next retrieval show every pending item again as a
      // notification.
      this.alreadyShownQuickShares.clear();
      this.alreadyShownInvitations.clear();
      this.onQuickShareUpdate.forEach(Runnable::run);
      this.onFolderInvitationsUpdate.forEach(Runnable::run);
   }
   /**
    * Show a notification allowing a user to accept or reject the invitation.
    *
    * @param invitation The invitation to show a notification for.
    */
   private void showFolderInvitationNotification(FolderInvitation invitation) {
      // Don't show notifications more than once
      if (!this.alreadyShownInvitations.add(invitation)) {
         return;
      }
      WidgetUtils.runOnUiThread(
            () ->
                  DialogHelper.instance
                        .show(
                              new NotificationMessage(
                                    DialogType.INFO,
                                    "Team Sharing folder invitation",
                                    String.format(
                                          "%s is inviting you to join the shared folder \"%s\" as %s.",
                                          invitation.getCreator().getDisplayName(),
                                          invitation.getFolderName(),
                                          invitation.getRight().getInviteAction()
                                    ),
                                    "Review Invitation",
                                    // Open an invitation dialog when requested
                                    () -> WidgetUtils.runOnUiThread(() -> this.showInvitationDetails(invitation)),
                                    true
                              ),
                              UUID.nameUUIDFromBytes(invitation.getId().toByteArray()),
                              null
                        )
      );
   }
   /**
    * Show the details of a Quick Share request.
    *
    * @param quickShare The quick share request to open.
    */
   public void showQuickShareDetails(Message quickShare) {
      // Get the future that retrieves the quick share; it is null if no quick share was passed
      CompletableFuture<Message> getQuickShare = this.fetchQuickShareContentIfMissing(quickShare);
      // Null means no Quick Share was passed; the error dialog has already been shown.
      if (getQuickShare == null) {
         return;
      }
      getQuickShare.thenAccept(qs ->
         WidgetUtils.runOnUiThread(
            () -> {
               // If the retrieval of the quick share failed, show an error dialog
               if (qs == null) {
                  this.showErrorQuickShareNotFound();
                  return;
               }
               // Open the dialog
               QuickShareDialog dialog = new QuickShareDialog(AppWindow.getShell(), qs);
               int r = dialog.open();
               if (r == QuickShareDialog.ACCEPT_CODE) {
                  this.acceptQuickShare(qs);
               } else if (r == QuickShareDialog.DECLINE_CODE) {
                  this.declineQuickShare(qs);
               }
            }
         )
      );
   }
   /**
    * Tries to fetch the quick share details if they are missing.
    * Null is returned if the passed argument is null.
    *
    * @param quickShare The quick share to be fetched.
    *
    * @return The task to retrieve the quick share, or null.
    */
   private CompletableFuture fetchQuickShareContentIfMissing(Message quickShare) {
      // Shows the error dialog directly, so callers on a background thread show it from that
      // thread.
      if (quickShare == null) {
         this.showErrorQuickShareNotFound();
         return null;
      }
      String id = quickShare.getId().toHexString();
      // Get the future that retrieves the quick share if needed
      return CompletableFuture.supplyAsync(() -> {
         // If there is no content, fetch the quick share
         if (quickShare.getContent() == null) {
            return TeamSharingApi.getQuickSharePreview(id);
         }
         // Otherwise return the object we already have
         return quickShare;
      });
   }
   /**
    * Decline all pending Quick Share invitations.
    */
   public void declineAllQuickShareInvitations() {
      // Decline the invitations asynchronously
      CompletableFuture.supplyAsync(() ->
        TeamSharingApi.rejectQuickShares(
           alreadyShownQuickShares.stream().map(StoredItem::getId).map(ObjectId::toHexString).toList()
        )
      ).thenAccept(declinedQuickShares -> {
         // If no error was encountered
         if (declinedQuickShares != null) {
            // Count taken before removeQuickShares shrinks the set; a full success is silent, as
            // in the folder decline-all path.
            boolean allRejected = alreadyShownQuickShares.size() == declinedQuickShares.size();
            // Update invitation list
            this.removeQuickShares(declinedQuickShares);
            // Show the appropriate message
            WidgetUtils.runOnShellThread(
               AppWindow.getShell(),
               () -> {
                  if (!allRejected) {
                     MessageDialogs.showError(
                        AppWindow.getShell(),
                        "Error declining Quick Share requests",
                        "Some Quick Share requests could not be declined. Have they already been accepted or declined?"
                     );
                  }
               }
            );
            UsageTracker.INSTANCE.logQuickShareRejectInvite(false, ItemType.UNKNOWN, allRejected, true);
         } else {
            WidgetUtils.runOnShellThread(
               AppWindow.getShell(),
               () -> {
                  MessageDialogs.showError(
                     AppWindow.getShell(),
                     "Error declining Quick Share requests",
                     "An error occurred trying to decline the Quick Share requests. Please try again, and contact the support if this keeps happening."
                  );
               }
            );
            UsageTracker.INSTANCE.logQuickShareRejectInvite(false, ItemType.UNKNOWN, false, true);
         }
      });
   }
   /**
    * Accept the specified Quick Share participation request.
    *
    * @param quickShare The quick share to accept.
    */
   public void acceptQuickShare(Message quickShare) {
      // Runs on the shell thread, and storeQuickShare blocks there on join() while a missing
      // preview is fetched.
      WidgetUtils.runOnShellThread(AppWindow.getShell(), () -> {
         // Stores the Quick Share item in its respective manager
         boolean updatedResource = storeQuickShare(quickShare);
         // When the content cannot be stored, the request is not accepted and stays in the pending
         // set with no message shown.
         if (updatedResource) {
            // Accept the Quick Share asynchronously
            CompletableFuture.supplyAsync(quickShare::accept).thenAccept(res -> {
               // Update UI to reflect the error or success status
               this.removeQuickShare(quickShare);
               WidgetUtils.runOnShellThread(
                  AppWindow.getShell(),
                  () ->
                        {
                           if (res == null) {
                              MessageDialogs.showError(
                                    AppWindow.getShell(),
                                    "Error accepting Quick Share request",
                                    "The Quick Share request could not be accepted. Has it already been accepted or declined?"
                              );
                           } else {
                              DialogHelper.instance.show(
                                    AppWindow.getShell(),
                                    DialogType.SUCCESS,
                                    "The resource has been successfully saved to your selected folder."
                              );
                           }
                        }
               );
               UsageTracker.INSTANCE.logQuickShareAcceptInvite(
                     false,
                     quickShare.getType(),
                     res != null,
                     false
               );
            });
         }
      });
   }
   /**
    * Decline the specified Quick Share participation request.
    *
    * @param quickShare The quick share to decline.
    */
   public void declineQuickShare(Message quickShare) {
      // Decline the Quick Share asynchronously
      CompletableFuture.supplyAsync(quickShare::decline).thenAccept(declined -> {
         // Show messages on the UI thread
         WidgetUtils.runOnShellThread(
               AppWindow.getShell(),
               () -> {
                  if (!declined) {
                     MessageDialogs.showError(
                           AppWindow.getShell(),
                           "Error declining Quick Share request",
                           "The Quick Share request could not be declined. Has it already been accepted or declined?"
                     );
                  }
                  // Remove quick share request from the list of pending items
                  this.removeQuickShare(quickShare);
                  // Register that a quick share request was declined
                  UsageTracker.INSTANCE.logQuickShareRejectInvite(
                        false,
                        quickShare.getType(),
                        declined,
                        false
                  );
               }
         );
      });
   }
   /**
    * Stores a quick share into its respective container.
    *
    * @param quickShare The quickshare to store.
    *
    * @return true if the quick share was completely saved, false otherwise.
    */
   private boolean storeQuickShare(Message quickShare) {
      // Try to fetch the details if missing
      CompletableFuture<Message> getQuickShare = this.fetchQuickShareContentIfMissing(quickShare);
      if (getQuickShare != null) {
         // Wait for the details to be retrieved
         quickShare = getQuickShare.join();
      }
      // If something was wrong, return false
      if (quickShare == null || quickShare.getContent() == null) {
         return false;
      }
      // Choose which container to store the quick share in
      boolean res;
      ConflictResolution content = quickShare.getContent();
      // The cast in each case assumes the content class matches the declared type; any type not
      // listed is not stored, and storeQuickShare returns false.
      switch (quickShare.getType()) {
         case MONGODB_CONNECTION: {
            res = ConnectionManager.getInstance().store((Connection3)content);
            break;
         }
         case SQL_CONNECTION: {
            res = SqlConnectionManager.getInstance().store((SqlConnection)content);
            break;
         }
         case BOOKMARK: {
            Bookmark b = (Bookmark)content;
            res = DataResourceSaver.save(
              AppWindow.getShell(),
              b,
              false,
              BookmarkSource.QUICKSHARE_ACCEPT,
              QueryResourceSource.MY_RESOURCES,
              (item, status) -> {},
              b.getTitle(),
              false
            );
            break;
         }
         default: {
            res = false;
         }
      }
      return res;
   }
   /**
    * Shows an error dialog explaining that a quick share request could not be found.
    */
   private void showErrorQuickShareNotFound() {
      MessageDialogs.showError(
         AppWindow.getShell(),
         "Quick Share request not found",
         "The Quick Share request could not be found. Has it already been accepted or declined? Please also check your internet connection."
      );
   }
   /**
    * Shows a notification allowing a user to accept or reject a quick share. <p>
    * The quick share is registered in the {@link #alreadyShownQuickShares} field.
    * Notifications will not be shown multiple times if the same quick share item is passed.
    *
    * @param quickShare The quick share to show a notification for.
    */
   private void showQuickShareNotification(Message quickShare) {
      // Don't show notifications more than once
      if (!this.alreadyShownQuickShares.add(quickShare)) {
         return;
      }
      WidgetUtils.runOnUiThread(
            () ->
                  DialogHelper.instance
                        .show(
                              new NotificationMessage(
                                    DialogType.INFO,
                                    "Incoming Quick Share request",
                                    String.format(
                                          "%s would like to share the %s \"%s\" with you.",
                                          quickShare.getSender().getDisplayName(),
                                          quickShare.getType().getDescription(),
                                          quickShare.getName()
                                    ),
                                    "Review Quick Share",
                                    // Open the Quick Share dialog when requested
                                    () -> WidgetUtils.runOnUiThread(() -> this.showQuickShareDetails(quickShare)),
                                    true
                              ),
                              UUID.nameUUIDFromBytes(quickShare.getId().toByteArray()),
                              null
                        )
      );
   }
   private EventHandler createNotificationHandler() {
      return new InvitationEventHandler(this);
   }
}
