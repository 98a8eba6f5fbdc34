package app.sharing;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.bson.types.ObjectId;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.sharing.cache.ResourceCache;
import app.sharing.cache.SharedFolderCache;
import t3.sharing.providers.credentials.ResourceChangeFunction;
import t3.team.explorer.changes.merge.ResourceMerger;
import app.explorer.nodes.ResourceNode;
import t3.k.sharing.TeamSharingApi;
import t3.utils.BinaryTypeNames;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.swt.WidgetUtils;

/**
 * Manager of combined team sharing operations for an {@link ItemType} (covering both
 * {@link ConflictResolution} items and {@link Resource} entries).
 */
public class ResourceManager {

    /**
     * {@link ItemType} which the manager manages.
     */
    final private ItemType owner;


    /**
     * Constructor.
     *
     * @param owner {@link ItemType} which the manager manages.
     */
    public ResourceManager(final ItemType owner) {
        this.owner = owner;
    }


    // ---------
    // Retrieval
    // ---------

    /**
     * Returns the contents of all resources of the managed {@link ItemType} from the shared folder.
     *
     * @param folder {@link SharedFolder} whose resources will be retrieved.
     *
     * @return List of {@link ConflictResolution}.
     */
    public List<ConflictResolution> getFolderResources(final SharedFolder folder) {
        // sync contents from team sharing to cache
        ResourceCache.INSTANCE.ensureResourceContentsAreCached(folder, owner);

        // Items missing from the cache, of another type or with no content are dropped, so the
        // list can be shorter than folder.getItems().
        return folder.getItems().stream().map(ResourceCache.INSTANCE::getResource)
                .filter(Objects::nonNull).filter(r -> r.getType() == owner).map(Resource::getContent)
                .filter(Objects::nonNull).map(object -> (ConflictResolution) object).toList();
    }


    /**
     * Returns all resource contents grouped by their corresponding {@link SharedFolder}.
     *
     * @return Map of {@link SharedFolder} keys with lists of {@link ConflictResolution} values.
     *
     * @see SharedFolder
     * @see ConflictResolution
     */
    public Map<SharedFolder, List<ConflictResolution>> getAllFolderResources() {
        // LinkedHashMap keeps folders in the order the folder cache returns them.
        Map<SharedFolder, List<ConflictResolution>> result = new LinkedHashMap<>();

        for (SharedFolder folder : SharedFolderCache.INSTANCE.getSharedFolders()) {
            result.put(folder, getFolderResources(folder));
        }

        return result;
    }


    /**
     * Returns all {@link Resource} of the managed {@link ItemType} from the shared folder.
     *
     * @param folder {@link SharedFolder} whose resources will be retrieved.
     *
     * @return List of type {@link Resource} registered directly from shared folder container.
     */
    public List<Resource> getFolderNotifications(final SharedFolder folder) {
        // Unlike getFolderResources, this does not fill the cache first, so only entries already
        // cached are returned.
        return folder.getItems().stream().map(ResourceCache.INSTANCE::getResource)
                .filter(Objects::nonNull).filter(r -> r.getType() == owner).toList();
    }


    /**
     * Returns all {@link Resource} list elements grouped by their corresponding
     * {@link SharedFolder}.
     *
     * @return Map of {@link SharedFolder} keys with lists of {@link Resource} values.
     *
     * @see SharedFolder
     * @see Resource
     */
    public Map<SharedFolder, List<Resource>> getAllFolderNotifications() {
        Map<SharedFolder, List<Resource>> result = new LinkedHashMap<>();

        for (SharedFolder folder : SharedFolderCache.INSTANCE.getSharedFolders()) {
            result.put(folder, getFolderNotifications(folder));
        }

        return result;
    }


    /**
     * Returns only the first occurrence of resource matching input parameters.
     *
     * @param key key of resource's metadata.
     * @param val UUID string of resource's metadata.
     *
     * @return {@link Resource} type match by metadata.
     */
    public Resource findResource(final String key, final String val) {
        // Rebuilds every folder's list on each call and returns the first match in folder order,
        // then item order, or null.
        List<Resource> resources = getAllFolderNotifications().values().stream()
                .flatMap(List::stream).toList();

        for (Resource resource : resources) {
            if (Objects.equals(java.util.Optional.ofNullable(resource.getMetadata().getSpecificType()).map(ResourceType::getSpecificTypeString).orElse(null), key)
                    && Objects.equals(resource.getMetadata().getResourceId(), val)) {

                return resource;
            }
        }

        return null;
    }


    /**
     * Matches on the UUID string only; the metadata key is not compared.
     */
    public Resource findResourceById(final String val) {
        List<Resource> resources = getAllFolderNotifications().values().stream()
                .flatMap(List::stream).toList();

        for (Resource resource : resources) {
            if (Objects.equals(resource.getMetadata().getResourceId(), val)) {
                return resource;
            }
        }

        return null;
    }



    // -------------
    // Manipulations
    // -------------

    /**
     * Creates network resources based on a {@link SharedFolder} and a list of {@link ConflictResolution}.
     *
     * @param folder {@link SharedFolder} which is used to create resources.
     * @param items {@link List} of {@link ConflictResolution} representing the resources content.
     */
    public boolean createResources(final SharedFolder folder, final List<ConflictResolution> items) {
        // An empty list counts as success, so syncResources still goes on to update and delete.
        if (items.isEmpty()) { return true; }

        String folderId = folder.getId().toHexString();
        List contents = items.stream().map(ConflictResolution::getContainer)
                .toList();

        // mapping to match UUID back to the response from service
        Map<String, ConflictResolution> uuid2item = items.stream().collect(
                Collectors.toMap(ConflictResolution::getUuidString, Function.identity())
        );

        // A duplicate UUID in items has already thrown IllegalStateException from toMap above,
        // before any request is sent.
        try {
            List<Resource> resources = TeamSharingApi.createResources(folderId, contents);

            // An ID is added only when absent, so a resource already listed in the folder is not
            // added twice.
            folder.withItems(ids->{
                resources.forEach(resource->{
                    // add ID to folder
                    if (!ids.contains(resource.getId().toHexString())) {
                        ids.add(resource.getId().toHexString());
                    }

                    // add cache entry
                    ResourceCache.INSTANCE.cacheResource(resource);

                    // set reference to resource
                    var item = uuid2item.get(resource.getMetadata().getResourceId());

                    // A response whose UUID matches no input item gets cached but sets no
                    // container.
                    if (uuid2item.containsKey(resource.getMetadata().getResourceId())) {
                        item.setContainer(resource);
                    }
                });
            });

            return true;
        } catch (Exception exception) {
            // The message is shown as-is when it parses as a JSON object; otherwise a generic
            // connection message is shown and false is returned.
            Logger.error(exception);

            // trying to extract error message
            JsonObject jsonError = parseErrorJson(exception.getMessage());

            WidgetUtils.asyncExec(()-> {
                MessageDialogs.openError(AppWindow.getShell(),
                        BinaryTypeNames.pluralize("Error creating resource", items.size()),
                        jsonError == null
                            ? "It wasn't possible to create the resource, please check your internet connection."
                            : jsonError.getAsJsonPrimitive("message").getAsString());
            });
        }

        return false;
    }


    /**
     * Returns null on any failure, including a null message or JSON that is not an object.
     */
    private JsonObject parseErrorJson(final String value) {
        try {
            return new JsonParser().parse(value).getAsJsonObject();
        } catch (Exception jsonParseException) {
            return null;
        }
    }


    /**
     * Updates network resources based on a {@link SharedFolder} and a list of {@link Resource}.
     *
     * @param folder {@link SharedFolder} which is used to update resources.
     * @param items list of {@link Resource} to update.
     */
    public void updateResources(final SharedFolder folder, final List<Resource> items) {
        // One request per item; a null result leaves cache and container as they were and reports
        // nothing.
        if (items.isEmpty()) { return; }

        String folderId = folder.getId().toHexString();

        items.forEach(newResource -> {
            Resource updatedResource = TeamSharingApi.updateResource(folderId, newResource);

            if (updatedResource != null) {
                ResourceCache.INSTANCE.cacheResource(updatedResource);
                newResource.getContent().setContainer(updatedResource);
            }
        });
    }


    /**
     * Deletes network resources based on a {@link SharedFolder} and a list of existing
     * {@link Resource}.
     *
     * @param folder {@link SharedFolder} from which the resources are deleted.
     * @param items list of {@link Resource} to delete.
     */
    public boolean deleteResources(final SharedFolder folder, final List<Resource> items) {
        // An empty list returns false; syncResources ignores this result.
        if (items.isEmpty()) { return false; }

        String folderId = folder.getId().toHexString();
        // Null IDs are dropped and duplicates collapsed before the request.
        List<String> resourceIds = items.stream().map(Resource::getId).filter(Objects::nonNull)
                .map(ObjectId::toHexString).distinct().toList();

        if (TeamSharingApi.deleteResources(folderId, resourceIds)) {
            // Folder IDs and cached positions change only when the service reports success.
            folder.withItems(ids -> ids.removeAll(resourceIds));

            // remove only the resource position
            resourceIds.forEach(ResourcePositionCache.INSTANCE::removeResourcePositionFromCache);

            return true;
        }

        return false;
    }


    /**
     * Union logic of local {@link ConflictResolution} list and resources obtained via Rest.
     *
     * @param collection collection of local {@link ConflictResolution}.
     * @param folder {@link SharedFolder} with reference ID to resources.
     */
    public void addResources(final SharedFolder folder, final Collection<ConflictResolution> collection) {
        // add items to folder related with UUID.
        List<String> idStrings = folder.getItems();
        // Appended without a duplicate check. The list now holds every item UUID, which the filter
        // below checks shared UUIDs against.
        idStrings.addAll(collection.stream().map(ConflictResolution::getUuidString).toList());

        // set the folder's UUID as shared UUID on items whose shared UUID is not listed
        collection.stream()
                .filter(i -> !idStrings.contains(i.getSharedUuidString()))
                .forEach(i -> i.setSharedUuid(folder.getUuid()));

        // sync team sharing resources with folder contents
        syncResources(folder, collection);
    }


    /**
     * Synchronize UUIDs lists of {@link ConflictResolution} collection with resources UUID inside
     * {@link SharedFolder}.
     *
     * @param collection collection of local {@link ConflictResolution}.
     * @param folder {@link SharedFolder} with reference ID to resources.
     */
    public void syncResources(final SharedFolder folder, final Collection<ConflictResolution> collection) {
        // Cached resources of this type whose UUID is among the items are updated, the rest
        // deleted; resources not in the cache are neither.
        List<String> uuids = collection.stream().map(ConflictResolution::getUuidString).toList();

        ArrayList<Resource> resourcesToDelete = new ArrayList<>();
        ArrayList<Resource> resourcesToUpdate = new ArrayList<>();

        folder.getItems().stream().map(ResourceCache.INSTANCE::getResource)
                .filter(Objects::nonNull).filter(r -> r.getType() == owner).forEach(r -> {
                    if (uuids.contains(r.getMetadata().getResourceId())) {
                        resourcesToUpdate.add(r);
                    } else {
                        resourcesToDelete.add(r);
                    }
                });

        // resources in findings will be updated, the missing will be registered to the service
        var findings = resourcesToUpdate.stream().map(t->t.getMetadata().getResourceId()).toList();

        // Items with no matching cached resource are created.
        var resourcesToCreate = collection.stream()
                .filter(item -> !findings.contains(item.getUuidString()))
                .toList();

        // create and update resources when it succeeds
        if (!createResources(folder, resourcesToCreate)) {
            // A failed create stops here, so nothing is updated or deleted afterwards.
            return;
        }

        updateResources(folder, resourcesToUpdate);

        // delete resources when it succeeds
        deleteResources(folder, resourcesToDelete);
    }


    /**
     * Apply pending resource tree change into shared contents.
     *
     * @param changeMap Map of {@link ResourceNode} keys (old nodes) with pending change values.
     * @param folderTo {@link SharedFolder} where the changes will be applied.
     */
    public static void applyPendingChanges(
            final Map<?, ?> changeMap,
            final SharedFolder folderTo
    ) {

        // Old-to-new UUID pairs, recorded only for items that are open.
        Map<UUID, UUID> pairs = new HashMap<>();
        List<ConflictResolution> shares = new ArrayList<>();

        // updating shared references
        for (Map.Entry<?, ?> entry : changeMap.entrySet()) {
            Object node = entry.getKey();

            if (node instanceof ResourceNode resourceNode) {
                // join blocks until the content loads. Keys that are not ResourceNode are skipped,
                // and each value must be a ResourceChangeFunction.
                ConflictResolution localItem = (ConflictResolution) resourceNode.loadContentAsync().join();
                ConflictResolution newItem = localItem.createBlank();

                // apply pending change in new item
                ((ResourceChangeFunction) entry.getValue()).apply(newItem);

                shares.add(newItem);

                // map old UUID to new UUID
                UUID mappedFrom = localItem.getUuid();
                UUID mappedTo = newItem.getUuid();

                if (localItem.isOpen()) { pairs.put(mappedFrom, mappedTo);}
            }
        }

        // if anything has changed, proceed
        if (!shares.isEmpty()) {
            // Runs before addResources, so the items are saved with remapped shared UUIDs.
            remapOwners(shares, pairs, folderTo.getUuid());

            // creating REST service resources
            var manager = new ResourceManager(null);
            manager.addResources(folderTo, ResourceMerger.merge(shares));
        }
    }


    /**
     * A null or unmapped shared UUID becomes the folder UUID. For example, with pairs {A→B}, a
     * shared A becomes B and a shared C becomes the folder UUID.
     */
    private static void remapOwners(
            final List<ConflictResolution> merged,
            final Map<UUID, UUID> mappedPairs,
            final UUID defaultMapping
    ) {
        for (ConflictResolution item : merged) {
            UUID uuid = item.getSharedUuid();

            if (uuid == null) {
                uuid = defaultMapping;
            } else {
                uuid = mappedPairs.getOrDefault(uuid, defaultMapping);
            }

            item.setSharedUuid(uuid);
        }
    }
}
