/*
 * Holds one stored item: an ObjectId, a name and ItemType, optional content and ItemMetadata, and
 * a lazily computed content hash. Once content is set, name and type are read from it, and the
 * plain fields serve only as a fallback. Whichever of setMetadata or setContent runs, the
 * metadata's delegate is pointed at the current content, so the two can be called in either order.
 * toJson writes name, type, metadata and Base64 content. fromJson fills an existing instance from
 * id, name, type and metadata.
 */
package app.ui.providers;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Optional;
import java.util.UUID;

import org.bson.types.ObjectId;

import t3.common.lic2.CryptoUtils;
import app.sharing.ConflictResolution;
import app.sharing.ItemMetadata;
import app.sharing.ItemType;
import app.explorer.nodes.ResourceNode;
import app.explorer.nodes.TreeNode2;
import t3.utils.BinaryTypeNames;
import t3.utils.gui.icons.IconKey;
import t3.utils.json.JsonSupport;

public class StoredItem {

	private ObjectId id;
	private String name;

	private ItemType type;

	private ConflictResolution content;
	private ItemMetadata metadata;
	private Integer contentHash;

	public ObjectId getId() {
		return id;
	}

	public Instant getCreatedAt() {
		// An ObjectId embeds a seconds-since-epoch timestamp, so the creation time is derived from
		// the id. The result is null until an id is assigned.
		return id == null ? null : Instant.ofEpochSecond((long) id.getTimestamp());
	}

	public void setId(ObjectId id) {
		this.id = id;
	}

	public String getName() {
		// The content's name takes precedence over the stored name field.
		if (content != null) {
			return content.getName();
		}
		return name;

	}

	public String getFileName() {
		return BinaryTypeNames.toFileName(getName());
	}

	public void setName(String name) {
		this.name = name;
	}

	public ItemType getType() {
		if (content != null) {
			return content.getType();
		}
		return type;
	}

	public IconKey getIcon() {
		var mdIcon = metadata == null ? null : metadata.getIcon();
		// A metadata icon overrides the type's default icon. When it is absent, getType() must
		// return a non-null type.
		return mdIcon == null ? getType().getIcon() : mdIcon;
	}

	public void setType(ItemType type) {
		this.type = type;
	}

	public ItemMetadata getMetadata() {
		return metadata;
	}

	public UUID getUuid() {
		if (metadata == null)
			return null;
		// When present, resourceId must be a UUID string, since UUID.fromString throws
		// IllegalArgumentException otherwise.
		String s = metadata.getResourceId();
		return s == null ? null : UUID.fromString(s);
	}

	public UUID getParentUuid() {
		if (metadata == null)
			return null;
		String s = metadata.getParentId();
		return s == null ? null : UUID.fromString(s);
	}

	public void setMetadata(ItemMetadata metadata) {
		this.metadata = metadata;
		// Null metadata is accepted here and simply leaves nothing to link.
		if (metadata != null)
			metadata.setDelegate(content);
	}

	public ConflictResolution getContent() {
		return content;
	}

	public void setContent(ConflictResolution content) {
		this.content = content;
		if (metadata != null)
			metadata.setDelegate(content);
	}

	public Integer getContentHash() {
		// The hash is computed once from the content text and then cached. It stays null while
		// there is no content.
		if (contentHash == null && content != null)
			contentHash = ItemMetadata.hashOf(getContent().getText());
		return contentHash;
	}

	public ResourceNode newNode(TreeNode2 parent) {
		return new ResourceNode(this, null, parent);
	}

	public JsonObject toJson() {
		JsonObject retV = new JsonObject();
		retV.addProperty("name", getName());
		retV.addProperty("type", getType().getJsonType());
		// Metadata is embedded as a JSON string rather than a nested object. Both metadata and
		// type must be non-null at this point.
		retV.addProperty("metadata", getMetadata().toJsonString());
		if (getContent() != null)
			retV.addProperty("content", CryptoUtils.base64(getContent().getText().getBytes(StandardCharsets.UTF_8)));
		return retV;
	}

	/**
	 * Fills and returns the instance passed in, so callers choose the concrete object. Any key for
	 * which JsonSupport.get returns null leaves that field null. Content is not read, so name and
	 * type come from the plain fields.
	 */
	protected static StoredItem fromJson(StoredItem retV, JsonObject item) {
		retV.setId(Optional.ofNullable(JsonSupport.get(item, "id")).map(JsonElement::getAsString)
				.map(ObjectId::new).orElse(null));
		retV.setName(Optional.ofNullable(JsonSupport.get(item, "name")).map(JsonElement::getAsString)
				.orElse(null));
		retV.setType(Optional.ofNullable(JsonSupport.get(item, "type")).map(JsonElement::getAsString)
				.map(ItemType::fromJsonString).orElse(null));
		retV.setMetadata(Optional.ofNullable(JsonSupport.get(item, "metadata")).map(JsonElement::getAsString)
				.map(ItemMetadata::fromJsonString)
				.orElse(null));
		return retV;
	}

}
