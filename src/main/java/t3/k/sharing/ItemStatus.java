/*
 * Lists the notification types a payload can carry, each bound to the identical upper-case JSON
 * string through its serialized name.
 */
package t3.k.sharing;

import com.google.gson.annotations.SerializedName;

public enum ItemStatus {
    @SerializedName("CONNECTED")    CONNECTED,
    @SerializedName("DISCONNECTED") DISCONNECTED,
    @SerializedName("HEARTBEAT")    HEARTBEAT,

    @SerializedName("NEW")          NEW,
    @SerializedName("CHANGED")      CHANGED,
    @SerializedName("DELETED")      DELETED,
    @SerializedName("ACCEPTED")     ACCEPTED,
    @SerializedName("EXPIRED")      EXPIRED,

    @SerializedName("INVITATION")   INVITATION,

}
