/*
 * Lists the kinds of shareable item. Each pairs the tag used in JSON with a ResourceFactory that
 * builds its resource, a tree icon and a short description. fromJsonString maps a tag back to its
 * constant.
 */
package app.sharing;

import java.util.Arrays;

import t3.tasks.ReadOnlyCheck;
import app.utils.connman.ClientSettings;
import t3.eldanex.gui.recent.Bookmark;
import t3.utils.gui.icons.IconKey;

public enum ItemType implements IconDescribed {

    MONGODB_CONNECTION("mongodb_connection", ClientSettings::createResource,
        IconKey.OpenConnectionsTreeConnection, "connection"),
    SQL_CONNECTION("sql_connection", ClientSettings::createResource,
    IconKey.OpenConnectionsTreeSQLConnection, "SQL connection"),
    BOOKMARK("bookmark", Bookmark::createResource, IconKey.Bookmark, "query"),
    TASK("task", ReadOnlyCheck::createResource, IconKey.Tasks, "task"),
    /**
     * Fallback for unrecognised tags: its factory always returns null and it has no icon.
     */
    UNKNOWN("unknown", (s, o) -> null, null, "");

    private final String jsonType;
    private final String typeDescription;
    private final IconKey icon;
    private final ResourceFactory constructor;

    ItemType(String jsonType, ResourceFactory constructor, IconKey icon, String _description) {
        this.jsonType = jsonType;
        this.constructor = constructor;
        this.icon = icon;
        this.typeDescription = _description;
    }

    public String getJsonType() {
        return jsonType;
    }

    @Override
    public IconKey getIcon() {
        return icon;
    }

    @Override
    public String getDescription() { return typeDescription; }

    public ResourceFactory getConstructor() {
        return constructor;
    }

    /**
     * Linear scan over the constants; a tag that matches none, including null, yields UNKNOWN
     * rather than an exception.
     */
    public static ItemType fromJsonString(String jsonType) {
        return Arrays.stream(ItemType.values())
                .filter(q -> q.getJsonType().equals(jsonType))
                .findFirst()
                .orElse(ItemType.UNKNOWN);
    }
}
