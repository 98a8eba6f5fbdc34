/*
 * Holds the fields of one team sharing notification as Gson fills them from JSON. The QuickShare
 * family of wrappers holds one instance and reads its package-private fields directly, so every
 * notification kind shares this one flat shape. Fields that are absent from the JSON stay null.
 */
package t3.k.sharing;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.bson.types.ObjectId;

import app.sharing.UserRef;

/**
 *  Payload of a team sharing notification, deserialized from JSON.
 */
public class NotificationPayload {

    // --- Base payload info --- //

    @Expose
    @SerializedName("id")
    ObjectId notificationId;

    /**
     * Gson turns the JSON string into an ItemStatus constant through the serialized names on that
     * enum.
     */
    @Expose
    @SerializedName("type")
    ItemStatus notificationType;

    @Expose
    @SerializedName("objectType")
    ShareItemType objectType;

    /**
     * Kept as a plain string, unlike the ObjectId notification id above.
     */
    @Expose
    @SerializedName("folderId")
    String folderId;

    @Expose
    @SerializedName("folderName")
    String folderName;

    @Expose
    @SerializedName("invited")
    UserRef invited;

    @Expose
    @SerializedName("inviter")
    UserRef inviter;

    @Expose
    @SerializedName("invitationId")
    String invitationId;

    @Expose
    @SerializedName("resourceId")
    String resourceId;

    @Expose
    @SerializedName("resourceName")
    String resourceName;

    @Expose
    @SerializedName("resourceType")
    String resourceType;

    @Expose
    @SerializedName("sender")
    UserRef sender;

    @Expose
    @SerializedName("user")
    UserRef user;

    @Expose
    @SerializedName("lockedBy")
    UserRef lockedBy;



    /**
     * Sets only the type and leaves every other field null until code in this package assigns it.
     */
    public NotificationPayload(ItemStatus notificationType) {
        this.notificationType = notificationType;
    }



    @Override
    public String toString() {
        // Lists every field except the notification id, quoting the string and user fields but not
        // the two enum fields.
        return "TeamSharingNotification{" +
                "type=" + notificationType +
                ", objectType=" + objectType +
                ", folderId='" + folderId + '\'' +
                ", folderName='" + folderName + '\'' +
                ", invited='" + invited + '\'' +
                ", inviter='" + inviter + '\'' +
                ", invitationId='" + invitationId + '\'' +
                ", resourceId='" + resourceId + '\'' +
                ", resourceName='" + resourceName + '\'' +
                ", resourceType='" + resourceType + '\'' +
                ", sender='" + sender + '\'' +
                ", user='" + user + '\'' +
                ", lockedBy='" + lockedBy +
                '\'' + '}';
    }

}
