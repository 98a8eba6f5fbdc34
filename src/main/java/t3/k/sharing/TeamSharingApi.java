/*
 * Static, blocking client for the team sharing REST service covering folders, invitations, shares,
 * resources, locks, quick shares, contacts, and the block and spam-exclusion lists. Most public
 * calls first pass isSharingDisabled, then build the URL with teamSharingUrl. They send a fresh
 * RestClient request with the bearer token from AuthManager and parse the JSON body with Gson or a
 * model factory. A status of 300 or more is logged through logErrorResponse. Failures mostly
 * collapse into an empty list, null or false. The exceptions are createResources, updateBlockList
 * and updateSpamExclusionList, which throw, and the two list getters, which skip the sharing
 * check.
 */
package t3.k.sharing;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import org.pmw.tinylog.Logger;

import t3.common.client.connection.ConnectionPanel;
import t3.common.license.client.NotLoggedInException;
import t3.common.auth.AuthManager;
import t3.common.rest.RestClient;
import t3.common.rest.RestResponse;
import app.sharing.ConflictResolution;
import app.sharing.Contact;
import app.sharing.Folder;
import app.sharing.FolderInvitation;
import app.sharing.Message;
import app.sharing.Resource;
import app.sharing.ShareRecipient;
import app.ui.providers.StoredItem;
import t3.utils.BinaryLoadCallback;
import t3.utils.LicenseChecker;
import t3.utils.LicenseFeature;
import app.utils.connman.ClientSettings;
import t3.utils.json.JsonSupport;

/**
 * API interface for (synchronous) communication with the team sharing service.
 */
public class TeamSharingApi {

    /**
     * Supplies the API URL and base path that teamSharingUrl puts in front of every endpoint.
     */
    private static final ShareApiConfig apiConfig = ShareApiConfig.INSTANCE;

    /**
     * Provides the bearer token, fetched anew for each request, and the signed-in state that
     * isAuthenticated reports.
     */
    private static final AuthManager accountManager = AuthManager.INSTANCE;

    /**
     * Shared converter for types mapped directly (FolderInvitation, ShareRecipient, Contact) and
     * for serializing the notices list in updateFolderShares.
     */
    private static final Gson gson = JsonSupport.getGson();

    /**
     * Returns false only when all three checks pass: the user is signed in, the licence has
     * TEAM_SHARING, and the connection panel reports connected after ConnectionPanel.update().
     * Because && short-circuits, update() runs only once the first two checks pass, and any failed
     * check yields true.
     */
    private static boolean isSharingDisabled() {
        if (isAuthenticated() && LicenseChecker.hasFeature(LicenseFeature.TEAM_SHARING)) {
            ConnectionPanel.update();
            if (ConnectionPanel.isConnected()) {
                return false;
            }
        }
        return true;
    }

    private static URI teamSharingUrl(String endpoint) {
        // Plain concatenation with no slash handling; every caller passes an endpoint starting
        // with '/', e.g. "/folder/" + folderId.
        String url = apiConfig.getTeamSharingApiUrl() + apiConfig.getTeamSharingApiBasePath() + endpoint;
        return BinaryLoadCallback.toUri(url);
    }

    private static void logErrorResponse(RestResponse response) {
        // The new Exception is never thrown; it only gives the warning a stack trace of the
        // failing call.
        Logger.warn(new Exception(), "Status code: {}, body: {}", response.getStatusCode(), response.getBody());
    }

    // Serializes the item with the content's unwrap flag temporarily cleared
    private static JsonObject extractJson(StoredItem stj) {
        // Only ClientSettings content carries the unwrap flag; any other content is serialized
        // unchanged.
        ConflictResolution w = stj.getContent();
        if (w instanceof ClientSettings) {
            ClientSettings prop = (ClientSettings) w;
            // The current value is saved so it can be put back right after toJson, leaving the
            // object as the caller passed it.
            boolean unwrapRemote = prop.isUnwrapRemote();
            prop.setUnwrapRemote(false);
            JsonObject out = stj.toJson();
            prop.setUnwrapRemote(unwrapRemote);
            return out;
        }
        return stj.toJson();
    }

    // Folders

    public static List getSharedFolders() {
        // The same list object is returned on every path, so callers get an empty list, never
        // null, when sharing is off or the request fails.
        List folders = new ArrayList();
        if (isSharingDisabled()) {
            return folders;
        }
        try {
            // A new RestClient is created for each call, with the access token read at call time.
            RestResponse response = RestClient.createDefault().get(teamSharingUrl("/folder"))
                    .bearerToken(accountManager.getAccessToken()).execute();
            // Any status of 300 or above, redirects included, counts as failure here and in every
            // method below.
            if (response.getStatusCode() >= 300) {
                logErrorResponse(response);
                return folders;    // Error
            }
            // If parsing throws midway, the catch below returns the folders added so far, so the
            // result can be partial.
            response.getBodyAsJsonArray().forEach(ite -> folders.add(Folder.fromJsonObject(ite.getAsJsonObject())));
            // Sorted ascending by the int timestamp of each folder's connection id, so the order
            // does not depend on the order the server sends.
            folders.sort(Comparator.comparingInt((Folder in) -> in.connection.getId().getTimestamp()));
        } catch (Exception e) {
            Logger.error(e);
        }
        return folders;
    }

    /**
     * Null stands for disabled sharing, an error status and an exception alike, so callers cannot
     * tell these cases apart.
     */
    public static Folder getFolder(String folderId) {
        if (isSharingDisabled()) {
            return null;
        }
        try {
            RestResponse response = RestClient.createDefault().get(teamSharingUrl("/folder/" + folderId))
                    .bearerToken(accountManager.getAccessToken()).execute();
            if (response.getStatusCode() >= 300) {
                logErrorResponse(response);
                return null;    // Error
            }
            return Folder.fromJsonObject(response.getBodyAsJsonObject());
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
    }

    /**
     * Exceptions reach ehandler, and so does the reason when sharing is off for this user (not
     * signed in, no account licence, email not verified); an error status is logged and yields
     * null without calling it.
     */
    public static Folder createFolder(String name, Consumer ehandler) {
        if (isSharingDisabled()) {
            // Repeats the first two checks of isSharingDisabled: if sign-in or the licence fails,
            // the account message is chosen; otherwise only the connection check can have failed,
            // and it is reported as an unverified email.
            ehandler.accept(new IllegalStateException(!isAuthenticated() || !LicenseChecker.hasFeature(LicenseFeature.TEAM_SHARING)
                    ? "Team Sharing is currently only available to users of account-based licenses. Please sign in to an account which has a license associated with it."
                    : "In order to use Team Sharing, you have to verify your email address (see the Preferences)."));
            return null;
        }
        // Request body is just {"name": name}; the server's reply is parsed into the returned
        // Folder.
        JsonObject config = new JsonObject();
        config.addProperty("name", name);
        try {
            RestResponse response = RestClient.createDefault().postJsonElement(teamSharingUrl("/folder"), config)
                    .bearerToken(accountManager.getAccessToken()).execute();
            if (response.getStatusCode() >= 300) {
                logErrorResponse(response);
                return null;    // Error
            }
            return Folder.fromJsonObject(response.getBodyAsJsonObject());
        } catch (Exception e) {
            Logger.error(e);
            ehandler.accept(e);
            return null;
        }
    }

    /**
     * Sends a PATCH with {"name": new_title} to /folder/{itemKey} and returns the folder as the
     * server sends it back, or null on any failure.
     */
    public static Folder renameFolder(String itemKey, String new_title) {
        if (isSharingDisabled()) {
            return null;
        }
        JsonObject params = new JsonObject();
        params.addProperty("name", new_title);
        try {
            RestResponse response = RestClient.createDefault().patchJsonElement(teamSharingUrl("/folder/" + itemKey), params)
                    .bearerToken(accountManager.getAccessToken()).execute();
            if (response.getStatusCode() >= 300) {
                logErrorResponse(response);
                return null;    // Error
            }
            return Folder.fromJsonObject(response.getBodyAsJsonObject());
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
    }

    /**
     * True exactly when the DELETE returns a status below 300; failures are logged and reported as
     * false, never thrown.
     */
    public static boolean deleteFolder(String itemKey) {
        if (isSharingDisabled()) {
            return false;
        }
        try {
            RestResponse response = RestClient.createDefault().delete(teamSharingUrl("/folder/" + itemKey))
                    .bearerToken(accountManager.getAccessToken()).execute();
            if (response.getStatusCode() >= 300) {
                logErrorResponse(response);
            }
            return response.getStatusCode() < 300;
        } catch (Exception e) {
            Logger.error(e);
            return false;
        }
    }
    
    /**
     * A POST with no body to /folder/{itemKey}/unsubscribe, using the same true-below-300 rule as
     * deleteFolder.
     */
    public static boolean unsubscribeFolder(String itemKey) {
        if (isSharingDisabled()) {
            return false;
        }
        try {
            RestResponse response = RestClient.createDefault().post(teamSharingUrl("/folder/" + itemKey + "/unsubscribe"))
                    .bearerToken(accountManager.getAccessToken()).execute();
            if (response.getStatusCode() >= 300) {
                logErrorResponse(response);
            }
            return response.getStatusCode() < 300;
        } catch (Exception e) {
            Logger.error(e);
            return false;
        }
    }

    // Invitations

    public static List getInvitations() {
        // Empty on disabled sharing or an error status; if parsing fails midway, the items parsed
        // so far are returned.
        List invitations = new ArrayList();
        if (isSharingDisabled()) {
            return invitations;
        }
        try {
            RestResponse response = RestClient.createDefault().get(teamSharingUrl("/invitation"))
                    .bearerToken(accountManager.getAccessToken()).execute();
            if (response.getStatusCode() >= 300) {
                logErrorResponse(response);
                return invitations;    // Error
            }
            // Each array element is mapped by Gson directly to FolderInvitation, then sorted by
            // the timestamp of its id.
            response.getBodyAsJsonArray().forEach(ite -> invitations.add(gson.fromJson(ite, FolderInvitation.class)));
            invitations.sort(Comparator.comparingInt((FolderInvitation in) -> in.getId().getTimestamp()));
        } catch (Exception e) {
            Logger.error(e);
        }
        return invitations;
    }

    public static FolderInvitation getInvitation(String itemKey) {
        if (isSharingDisabled()) {
            return null;
        }
        try {
            RestResponse response = RestClient.createDefault().get(teamSharingUrl("/invitation/" + itemKey))
                    .bearerToken(accountManager.getAccessToken()).execute();
            if (response.getStatusCode() >= 300) {
                logErrorResponse(response);
                return null;    // Error
            }
            return gson.fromJson(response.getBodyAsJsonObject(), FolderInvitation.class);
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
    }

    /**
     * ilist must not be null, since isEmpty runs before the try. An empty input returns an
     * immutable empty list without a request, and so does disabled sharing; an error status or
     * exception returns null, so callers must handle both outcomes.
     */
    public static List acceptInvitations(List ilist) {
        if (ilist.isEmpty() || isSharingDisabled()) {
            return Collections.emptyList();
        }
        try {
            JsonArray params = new JsonArray();
            // Sends at most 100 distinct IDs in first-seen order: for example, 150 IDs with 10
            // duplicates give 140 distinct, of which the first 100 are sent and the other 40 are
            // dropped without notice.
            ilist.stream()
                    .distinct()
                    .limit(100)
                    .forEach((Consumer<String>) params::add);

            RestResponse response = RestClient.createDefault().postJsonElement(teamSharingUrl("/invitation/accept"), params)
                    .bearerToken(accountManager.getAccessToken()).execute();
            if (response.getStatusCode() >= 300) {
                logErrorResponse(response);
                return null;    // Error
            }
            // The result is the server's successfullyApplied array, not the IDs that were sent.
            List applied = new ArrayList();
            response.getBodyAsJsonObject()
                    .getAsJsonArray("successfullyApplied")
                    .forEach(ite -> applied.add(ite.getAsString()));
            return applied;
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
    }

    /**
     * Mirrors acceptInvitations against /invitation/decline, with the same empty-list, 100-ID and
     * null-on-failure rules.
     */
    public static List declineInvitations(List ilist) {
        if (ilist.isEmpty() || isSharingDisabled()) {
            return Collections.emptyList();
        }
        try {
            JsonArray params = new JsonArray();
            ilist.stream()
                    .distinct()
                    .limit(100)
                    .forEach((Consumer<String>) params::add);

            RestResponse response = RestClient.createDefault().postJsonElement(teamSharingUrl("/invitation/decline"), params)
                    .bearerToken(accountManager.getAccessToken()).execute();
            if (response.getStatusCode() >= 300) {
                logErrorResponse(response);
                return null;    // Error
            }
            List applied = new ArrayList();
            response.getBodyAsJsonObject()
                    .getAsJsonArray("successfullyApplied")
                    .forEach(ite -> applied.add(ite.getAsString()));
            return applied;
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
    }

    // Folder shares

    public static List getFolderShares(String folder_id) {
        // Recipients are mapped by Gson and kept in server order; unlike folders and invitations,
        // they are not sorted.
        List shares = new ArrayList();
        if (isSharingDisabled()) {
            return shares;
        }
        try {
            RestResponse response = RestClient.createDefault().get(teamSharingUrl("/folder/" + folder_id + "/shared"))
                    .bearerToken(accountManager.getAccessToken()).execute();
            if (response.getStatusCode() >= 300) {
                logErrorResponse(response);
                return shares;    // Error
            }
            response.getBodyAsJsonArray().forEach(ite -> shares.add(gson.fromJson(ite, ShareRecipient.class)));
        } catch (Exception e) {
            Logger.error(e);
        }
        return shares;
    }

    /**
     * PUTs the whole notices list, serialized by Gson, to /folder/{id}/shared. The raw response is
     * returned even for an error status, after logging, so the caller must check it. Null means
     * disabled sharing or an exception, and only the exception is passed to ehandler.
     */
    public static RestResponse updateFolderShares(String folder_id, List notices, Consumer ehandler) {
        if (isSharingDisabled()) {
            return null;
        }
        try {
            RestResponse response = RestClient.createDefault().putJson(teamSharingUrl("/folder/" + folder_id + "/shared"), gson.toJson(notices))
                    .bearerToken(accountManager.getAccessToken()).execute();
            if (response.getStatusCode() >= 300) {
                logErrorResponse(response);
            }
            return response;
        } catch (Exception e) {
            Logger.error(e);
            ehandler.accept(e);
            return null;
        }
    }

    // Resources

    public static Resource getResource(String folder_id, String itemKey) {
        // The folder id is passed to Resource.fromJson2 together with the body, which the other
        // calls in this file do the same way.
        if (isSharingDisabled()) {
            return null;
        }
        try {
            RestResponse response = RestClient.createDefault().get(teamSharingUrl("/folder/" + folder_id + "/resource/" + itemKey))
                    .bearerToken(accountManager.getAccessToken()).execute();
            if (response.getStatusCode() >= 300) {
                logErrorResponse(response);
                return null;    // Error
            }
            return Resource.fromJson2(folder_id, response.getBodyAsJsonObject());
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
    }

    /**
     * Does not catch: transport errors propagate, and a status of 300 or more throws an Exception
     * whose message is the response body. Disabled sharing returns null, not an empty list.
     */
    public static List createResources(String folder_id, List rlist) throws Exception {
        if (isSharingDisabled()) {
            return null;
        }
        JsonArray host = new JsonArray();
        // Each StoredItem is serialized through extractJson, so ClientSettings content goes out
        // with unwrapRemote false.
        rlist.stream()
                .map((Function<StoredItem, JsonObject>) TeamSharingApi::extractJson)
                .forEach((Consumer<JsonObject>) host::add);

        RestResponse response = RestClient.createDefault().postJsonElement(teamSharingUrl("/folder/" + folder_id + "/resource"), host)
                .bearerToken(accountManager.getAccessToken()).execute();

        if (response.getStatusCode() >= 300) {
            logErrorResponse(response);
            throw new Exception(response.getBody());    // Error
        }
        List resources = new ArrayList();
        // Only the entries under "created" in the response object become the returned resources.
        response.getBodyAsJsonObject()
                .getAsJsonArray("created")
                .forEach(ite -> resources.add(Resource.fromJson2(folder_id, ite.getAsJsonObject())));
        return resources;
    }

    /**
     * PATCHes to the URL built from host.getId(), with the body built by extractJson; returns the
     * server's version of the resource or null.
     */
    public static Resource updateResource(String folder_id, Resource host) {
        if (isSharingDisabled()) {
            return null;
        }
        try {
            RestResponse response = RestClient.createDefault().patchJsonElement(teamSharingUrl("/folder/" + folder_id + "/resource/" + host.getId()), extractJson(host))
                    .bearerToken(accountManager.getAccessToken()).execute();
            if (response.getStatusCode() >= 300) {
                logErrorResponse(response);
                return null;    // Error
            }
            return Resource.fromJson2(folder_id, response.getBodyAsJsonObject());
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
    }

    /**
     * Uses a POST to /deleteResources rather than DELETE. Keys are sent unchanged, with no
     * de-duplication or 100-item cap, and an empty list still sends a request.
     */
    public static boolean deleteResources(String folder_id, List keys) {
        if (isSharingDisabled()) {
            return false;
        }
        try {
            JsonArray params = new JsonArray();
            keys.forEach((Consumer<String>) params::add);
            RestResponse response = RestClient.createDefault().postJsonElement(teamSharingUrl("/folder/" + folder_id + "/deleteResources"), params)
                    .bearerToken(accountManager.getAccessToken()).execute();
            if (response.getStatusCode() >= 300) {
                logErrorResponse(response);
            }
            return response.getStatusCode() < 300;
        } catch (Exception e) {
            Logger.error(e);
            return false;
        }
    }

    // Locks

    public static boolean lockResource(String folder_id, String itemKey) {
        // A POST with no body to .../resource/{itemKey}/lock; true only for a status below 300.
        if (isSharingDisabled()) {
            return false;
        }
        try {
            RestResponse response = RestClient.createDefault().post(teamSharingUrl("/folder/" + folder_id + "/resource/" + itemKey + "/lock"))
                    .bearerToken(accountManager.getAccessToken()).execute();
            if (response.getStatusCode() >= 300) {
                logErrorResponse(response);
            }
            return response.getStatusCode() < 300;
        } catch (Exception e) {
            Logger.error(e);
            return false;
        }
    }

    /**
     * Counterpart of lockResource against .../release, with the same boolean rule.
     */
    public static boolean releaseResource(String folder_id, String itemKey) {
        if (isSharingDisabled()) {
            return false;
        }
        try {
            RestResponse response = RestClient.createDefault().post(teamSharingUrl("/folder/" + folder_id + "/resource/" + itemKey + "/release"))
                    .bearerToken(accountManager.getAccessToken()).execute();
            if (response.getStatusCode() >= 300) {
                logErrorResponse(response);
            }
            return response.getStatusCode() < 300;
        } catch (Exception e) {
            Logger.error(e);
            return false;
        }
    }

    // QuickShares

    public static List getQuickShares() {
        // Parsed with Message.fromJson3 and sorted by the timestamp of each message's id; empty on
        // any failure.
        List shares = new ArrayList();
        if (isSharingDisabled()) {
            return shares;
        }
        try {
            RestResponse response = RestClient.createDefault().get(teamSharingUrl("/quickShare"))
                    .bearerToken(accountManager.getAccessToken()).execute();
            if (response.getStatusCode() >= 300) {
                logErrorResponse(response);
                return shares;    // Error
            }
            response.getBodyAsJsonArray().forEach(ite -> shares.add(Message.fromJson3(ite.getAsJsonObject())));
            shares.sort(Comparator.comparingInt((Message in) -> in.getId().getTimestamp()));
        } catch (Exception e) {
            Logger.error(e);
        }
        return shares;
    }

    /**
     * Only the status decides the result; the response body is ignored. The message is serialized
     * through extractJson.
     */
    public static boolean createQuickShare(Message folder) {
        if (isSharingDisabled()) {
            return false;
        }
        try {
            RestResponse response = RestClient.createDefault().postJsonElement(teamSharingUrl("/quickShare"), extractJson(folder))
                    .bearerToken(accountManager.getAccessToken()).execute();
            if (response.getStatusCode() < 300) {
                return true;
            }
            logErrorResponse(response);
            return false;
        } catch (Exception e) {
            Logger.error(e);
            return false;
        }
    }

    /**
     * Exceptions are logged and fall through to the final return null.
     */
    public static Message getQuickSharePreview(String itemKey) {
        if (isSharingDisabled()) {
            return null;
        }
        try {
            RestResponse response = RestClient.createDefault().get(teamSharingUrl("/quickShare/" + itemKey + "/preview"))
                    .bearerToken(accountManager.getAccessToken()).execute();
            if (response.getStatusCode() >= 300) {
                logErrorResponse(response);
                return null;    // Error
            }
            return Message.fromJson3(response.getBodyAsJsonObject());
        } catch (Exception e) {
            Logger.error(e);
        }
        return null;
    }

    /**
     * Returns the message the server sends back after acceptance, or null on any failure.
     */
    public static Message acceptQuickShare(String itemKey) {
        if (isSharingDisabled()) {
            return null;
        }
        try {
            RestResponse response = RestClient.createDefault().post(teamSharingUrl("/quickShare/" + itemKey + "/accept"))
                    .bearerToken(accountManager.getAccessToken()).execute();
            if (response.getStatusCode() >= 300) {
                logErrorResponse(response);
                return null;    // Error
            }
            return Message.fromJson3(response.getBodyAsJsonObject());
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
    }

    public static List rejectQuickShares(List keys) {
        // The non-short-circuit | evaluates both sides, so isSharingDisabled, and possibly
        // ConnectionPanel.update, runs even for an empty list. The result is the same empty list
        // either way.
        if (keys.isEmpty() | isSharingDisabled()) {
            return Collections.emptyList();
        }
        try {
            JsonArray params = new JsonArray();
            // Same cap as the invitation calls: at most 100 distinct keys are sent, and the rest
            // are dropped.
            keys.stream()
                    .distinct()
                    .limit(100)
                    .forEach((Consumer<String>) params::add);

            RestResponse response = RestClient.createDefault().postJsonElement(teamSharingUrl("/quickShare/reject"), params)
                    .bearerToken(accountManager.getAccessToken()).execute();
            if (response.getStatusCode() >= 300) {
                logErrorResponse(response);
                return null;    // Error
            }
            List applied = new ArrayList();
            response.getBodyAsJsonObject()
                    .getAsJsonArray("successfullyApplied")
                    .forEach(ite -> applied.add(ite.getAsString()));
            return applied;
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
    }

    // Contacts

    /**
     * Get your contact list.
     *
     * @return list of contacts
     */
    public static List getContacts() {
        // Gson maps each element to Contact; order is as the server sends it, and an empty list is
        // returned on any failure.
        List contacts = new ArrayList();
        if (isSharingDisabled()) {
            return contacts;
        }
        try {
            RestResponse response = RestClient.createDefault().get(teamSharingUrl("/contactList"))
                    .bearerToken(accountManager.getAccessToken()).execute();
            if (response.getStatusCode() >= 300) {
                logErrorResponse(response);
                return contacts;    // Error
            }
            response.getBodyAsJsonArray().forEach(ite -> contacts.add(gson.fromJson(ite, Contact.class)));
        } catch (Exception e) {
            Logger.error(e);
        }
        return contacts;
    }

    /**
     * Retrieve the block list.
     *
     * @return list of blocked entries, or null on error
     */
    public static List getBlockList() {
        // No isSharingDisabled check runs, so the request is sent whatever the licence or
        // connection state; any failure gives null.
        try {
            RestResponse response = RestClient.createDefault().get(teamSharingUrl("/blockList"))
                    .bearerToken(accountManager.getAccessToken()).execute();
            if (response.getStatusCode() >= 300) {
                logErrorResponse(response);
                return null;    // Error
            }
            List resources = new ArrayList();
            response.getBodyAsJsonArray()
                    .forEach(ite -> resources.add(ite.getAsJsonObject().get("content").getAsString()));
            return resources;
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
    }

    /**
     * Update block list.
     *
     * @param list Updated list of blocked entries.
     */
    public static void updateBlockList(List list) throws IOException, NotLoggedInException, TeamSharingException {
        // Each string is wrapped as {"content": value}, the same shape getBlockList reads. The PUT
        // sends the whole list, and the call has no sharing check.
        JsonArray host = new JsonArray();
        list.forEach((Consumer<String>) value -> {
            JsonObject entry = new JsonObject();
            entry.addProperty("content", value);
            host.add(entry);
        });
        RestResponse response = RestClient.createDefault().putJsonElement(teamSharingUrl("/blockList"), host)
                .bearerToken(accountManager.getAccessToken()).execute();
        if (response.getStatusCode() >= 300) {
            logErrorResponse(response);
            // An error status becomes a TeamSharingException built from the body, while
            // IOException and NotLoggedInException pass straight to the caller.
            throw TeamSharingException.fromResponseBody(response.getBody());
        }
    }

    /**
     * Retrieve the spam exclusion list.
     *
     * @return list of excluded entries, or null on error
     */
    public static List getSpamExclusionList() {
        // Same format and rules as getBlockList: no sharing check, "content" strings only, and
        // null on any failure.
        try {
            RestResponse response = RestClient.createDefault().get(teamSharingUrl("/spamExclusionList"))
                    .bearerToken(accountManager.getAccessToken()).execute();
            if (response.getStatusCode() >= 300) {
                logErrorResponse(response);
                return null;    // Error
            }
            List resources = new ArrayList();
            response.getBodyAsJsonArray()
                    .forEach(ite -> resources.add(ite.getAsJsonObject().get("content").getAsString()));
            return resources;
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
    }

    /**
     * Update spam exclusion list.
     *
     * @param list Updated list of excluded entries.
     */
    public static void updateSpamExclusionList(List list) throws IOException, NotLoggedInException, TeamSharingException {
        // Same wrapping and whole-list PUT as updateBlockList, against /spamExclusionList.
        JsonArray host = new JsonArray();
        list.forEach((Consumer<String>) value -> {
            JsonObject entry = new JsonObject();
            entry.addProperty("content", value);
            host.add(entry);
        });
        RestResponse response = RestClient.createDefault().putJsonElement(teamSharingUrl("/spamExclusionList"), host)
                .bearerToken(accountManager.getAccessToken()).execute();
        if (response.getStatusCode() >= 300) {
            logErrorResponse(response);
            throw TeamSharingException.fromResponseBody(response.getBody());    // Error
        }
    }

    /**
     * Delegates to AuthManager; isSharingDisabled and createFolder's error message both depend on
     * it.
     */
    public static boolean isAuthenticated() {
        return accountManager.isAuthenticated();
    }
}
