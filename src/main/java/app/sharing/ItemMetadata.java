/*
 * Holds the descriptive fields of a shared item and moves them to and from a flat JSON string.
 * Apart from the format version, each getter first checks for a ConflictResolution delegate; once
 * setDelegate has supplied one, reads come from it instead of the local fields, which
 * fromJsonString fills through mostly private setters. toJsonString writes through those same
 * getters, so a delegated object serializes the delegate's values under the keys fromJsonString
 * reads back. Two static helpers give a content-text hash and a decoded base64 size estimate.
 */
package app.sharing;

import t3.utils.json.JsonSupport;

import com.google.common.base.Strings;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.springframework.util.StringUtils;

import app.utils.connman.SharedResourcesManager;
import t3.utils.gui.icons.IconKey;

public class ItemMetadata {
    private static final int DEFAULT_FORMAT_VERSION = 1;

    /**
     * When non-null this takes over every value but formatVersion; the local fields are then
     * ignored, not updated.
     */
    private ConflictResolution delegate;
    private Integer formatVersion = DEFAULT_FORMAT_VERSION;

    private String resourceId;
    private UUID storeId;
    private ResourceType specificType;
    private boolean folder;
    private String parentId;
    private Instant modifiedAt;
    private String securityInfo;
    private String serverInfo;
    private String modifiedBy;
    private boolean readLock;

    public void setDelegate(ConflictResolution delegate) {
        this.delegate = delegate;
    }

    public Integer getFormatVersion() {
        return formatVersion;
    }

    public void setFormatVersion(Integer formatVersion) {
        // A missing version, as when the JSON has no formatVersion key, falls back to 1 rather
        // than staying null.
        if (formatVersion == null) formatVersion = DEFAULT_FORMAT_VERSION;

        this.formatVersion = formatVersion;
    }

    public String getResourceId() {
        if (delegate != null) return delegate.getUuidString();

        return resourceId;
    }

    private void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    private void setStoreId(String localId) {
        if (localId == null) return;

        // UUID.fromString throws IllegalArgumentException on a malformed id, which propagates out
        // of fromJsonString; null leaves the store id unset.
        this.storeId = UUID.fromString(localId);
    }

    public UUID getStoreId() {
        if (delegate != null) return delegate.getLocalUuid();

        return storeId;
    }

    private void setReadLock(boolean readLock) {
        this.readLock = readLock;
    }

    public boolean isReadLock() {
        if (delegate != null) return delegate.isAutoSave();

        return readLock;
    }

    public ResourceType getSpecificType() {
        if (delegate != null) return ResourceType.fromJsonString(delegate.getSubtitle());

        return specificType;
    }

    private void setSpecificType(ResourceType specificType) {
        this.specificType = specificType;
    }

    public boolean isFolder() {
        if (delegate != null) return delegate.isOpen();

        return folder;
    }

    private void setFolder(boolean folder) {
        this.folder = folder;
    }

    public String getParentId() {
        if (delegate != null) return delegate.getSharedUuidString();

        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public Instant getModifiedAt() {
        if (delegate != null) return delegate.getModifiedTime();

        return modifiedAt;
    }

    private void setModifiedAt(Instant modifiedAt) {
        this.modifiedAt = modifiedAt;
    }

    public String getServerInfo() {
        if (delegate != null) return delegate.getParentPath();

        // Unlike the other string getters, the local server and security info read back as an
        // empty string rather than null.
        return Strings.nullToEmpty(serverInfo);
    }

    public List<ConflictResolution> getSharingList() {
        if (delegate != null) return delegate.getChildren();

        return Collections.emptyList();
    }

    private void setServerInfo(String serverInfo) {
        this.serverInfo = serverInfo;
    }

    public String getSecurityInfo() {
        if (delegate != null) return delegate.getDisplayPath();

        // The owner is looked up on every call, and the text between the last "] " and the last "
        // @ " is replaced by it. For example "[team] old @ srv" with owner "new" gives "[team] new
        // @ srv". Without "] " the prefix is dropped, so "old @ srv" becomes "new @ srv". Without
        // " @ ", or with no owner, the stored text comes back unchanged.
        var owner = SharedResourcesManager.INSTANCE.getUsername(getResourceId());

        if (owner != null && securityInfo != null) {
            var ownerSuffixStart = securityInfo.lastIndexOf("] ");
            var ownerSuffixEnd = securityInfo.lastIndexOf(" @ ");
            if (ownerSuffixEnd != -1) {
                return (ownerSuffixStart != -1 ? securityInfo.substring(0, ownerSuffixStart + 2) : "") +
                        owner +
                        securityInfo.substring(ownerSuffixEnd);
            }
        }
        return Strings.nullToEmpty(this.securityInfo);
    }

    private void setSecurityInfo(String securityInfo) {
        this.securityInfo = securityInfo;
    }

    public String getModifiedBy() {
        if (delegate != null) return delegate.getOwnerEmail();

        return modifiedBy;
    }

    private void setModifiedBy(String modifiedBy) {
        this.modifiedBy = modifiedBy;
    }

    public IconKey getIcon() {
        var type = getSpecificType();
        // Folders get the folder icon whatever their type; other items take their type's icon, or
        // null when no type is known.
        return isFolder() ? IconKey.OpenConnectionsTreeFolder : (type == null ? null : type.getIcon());
    }

    /**
     * Reads every value through the getters, so a delegated object writes the delegate's data;
     * getSpecificType() and getStoreId() must both be non-null here because both are dereferenced.
     */
    public String toJsonString() {
        var json = new JsonObject();
        json.addProperty("formatVersion", getFormatVersion());
        json.addProperty("resourceId", getResourceId());
        json.addProperty("specificType", getSpecificType().getSpecificTypeString());
        json.addProperty("isFolder", isFolder());
        json.addProperty("parentId", getParentId());
        // Times are stored as epoch milliseconds; an unset time is written as JSON null.
        json.addProperty("modifiedAt", getModifiedAt() == null ? null : getModifiedAt().toEpochMilli());
        json.addProperty("securityInfo", getSecurityInfo());
        json.addProperty("serverInfo", getServerInfo());
        json.addProperty("modifiedBy", getModifiedBy());
        // The key is spelled storeID, the same spelling fromJsonString reads.
        json.addProperty("storeID", getStoreId().toString());
        json.addProperty("readLock", isReadLock());
        return json.toString();
    }

    /**
     * Hash of a content text, kept beside the content so a changed text can be told without
     * comparing whole texts; null for no text.
     */
    public static Integer hashOf(String text) {
        return text == null ? null : text.hashCode();
    }

    /**
     * Estimates decoded byte length without decoding: every 4 characters carry 3 bytes, less one
     * per '=' pad. For example, an 8-character input ending in one '=' gives 8 * 3 / 4 - 1 = 5.
     * Spaces are stripped before the length is taken, but '=' is counted in the original text.
     * Null gives 0, and any exception falls back to the raw length.
     */
    public static int estimateDecodedSize(String base64) {
        try {
            return base64 != null ? ((base64.replace(" ", "")
                .getBytes(StandardCharsets.UTF_8).length * 3) / 4)
                - StringUtils.countOccurrencesOf(base64, "=") : 0;
        } catch (Exception e) {
            return base64.length();
        }
    }

    /**
     * Each key is optional: a missing one leaves the field null, false for the two flags, or
     * version 1. Text that is not a JSON object throws, as do the typed getAs calls when a value
     * has the wrong JSON type.
     */
    public static ItemMetadata fromJsonString(String json) {
        var metadata = new JsonParser().parse(json).getAsJsonObject();
        var itemMetadata = new ItemMetadata();
        itemMetadata.setFormatVersion(Optional.ofNullable(JsonSupport.get(metadata, "formatVersion")).map(JsonElement::getAsInt).orElse(null));
        itemMetadata.setResourceId(Optional.ofNullable(JsonSupport.get(metadata, "resourceId")).map(JsonElement::getAsString).orElse(null));
        itemMetadata.setSpecificType(Optional.ofNullable(JsonSupport.get(metadata, "specificType")).map(JsonElement::getAsString).map(ResourceType::fromJsonString).orElse(null));
        itemMetadata.setFolder(Optional.ofNullable(JsonSupport.get(metadata, "isFolder")).map(JsonElement::getAsBoolean).orElse(false));
        itemMetadata.setParentId(Optional.ofNullable(JsonSupport.get(metadata, "parentId")).map(JsonElement::getAsString).orElse(null));
        itemMetadata.setModifiedAt(Optional.ofNullable(JsonSupport.get(metadata, "modifiedAt")).map(JsonElement::getAsLong).map(Instant::ofEpochMilli).orElse(null));
        itemMetadata.setSecurityInfo(Optional.ofNullable(JsonSupport.get(metadata, "securityInfo")).map(JsonElement::getAsString).orElse(null));
        itemMetadata.setServerInfo(Optional.ofNullable(JsonSupport.get(metadata, "serverInfo")).map(JsonElement::getAsString).orElse(null));
        itemMetadata.setModifiedBy(Optional.ofNullable(JsonSupport.get(metadata, "modifiedBy")).map(JsonElement::getAsString).orElse(null));
        itemMetadata.setStoreId(Optional.ofNullable(JsonSupport.get(metadata, "storeID")).map(JsonElement::getAsString).orElse(null));
        itemMetadata.setReadLock(Optional.ofNullable(JsonSupport.get(metadata, "readLock")).map(JsonElement::getAsBoolean).orElse(false));
        return itemMetadata;
    }

}
