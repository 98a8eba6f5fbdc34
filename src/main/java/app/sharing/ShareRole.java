/*
 * Gives each sharing role two labels, and Gson reads and writes each constant under the same
 * upper-case name through its serialized-name annotation.
 */
package app.sharing;

import com.google.gson.annotations.SerializedName;

/**
 * Sharing roles, each with a display name and an invite action label.
 */
public enum ShareRole {

    @SerializedName("ADMIN")     ADMIN("Manage", "Manager"),
    @SerializedName("READWRITE") READWRITE("Edit", "Editor"),
    @SerializedName("READONLY")  READONLY("View", "Viewer");


    private final String displayName;
    private final String inviteAction;



    /**
     * The first argument becomes the display name and the second the invite action, so ADMIN shows
     * "Manage" and offers "Manager".
     */
    private ShareRole(String name, String inviteAction) {
        this.displayName = name;
        this.inviteAction = inviteAction;
    }



    public String getDisplayName() {
        return displayName;
    }



    public String getInviteAction() {
        return inviteAction;
    }
}
