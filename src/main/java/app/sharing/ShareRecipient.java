/*
 * Describes one person a resource is shared with, bound to JSON through Gson annotations. When
 * written by a Gson that honours @Expose, only originalEmail, userId and right are sent; name,
 * actualEmail and accepted are only read.
 */
package app.sharing;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ShareRecipient {
    @SerializedName(value = "name")
    @Expose(serialize = false)
    private String name;

    @SerializedName(value = "originalEmail")
    @Expose(serialize = true)
    private String originalEmail;

    @SerializedName(value = "actualEmail")
    @Expose(serialize = false)
    private String actualEmail;

    @SerializedName(value = "userId")
    @Expose(serialize = true)
    private String userId;

    @SerializedName(value = "right")
    @Expose(serialize = true)
    private ShareRole right;

    @SerializedName(value = "accepted")
    @Expose(serialize = false)
    private boolean accepted;

    public ShareRecipient() {}

    /**
     * A new recipient has an empty name and no actual email and is not accepted, so getEmail
     * returns the given address.
     */
    public ShareRecipient(String email, ShareRole role) {
        this.originalEmail = email;
        this.name = "";
        this.right = role;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOriginalEmail() {
        return originalEmail;
    }

    public void setOriginalEmail(String originalEmail) {
        this.originalEmail = originalEmail;
    }

    public String getActualEmail() {
        return actualEmail;
    }

    public void setActualEmail(String actualEmail) {
        this.actualEmail = actualEmail;
    }

    public String getEmail() {
        // Prefers the actual address once one is set, falling back to the address originally
        // entered.
        return actualEmail == null ? originalEmail : actualEmail;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public ShareRole getRight() {
        return right;
    }

    public void setRight(ShareRole right) {
        this.right = right;
    }

    public boolean isAccepted() {
        return accepted;
    }

    public void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }
}
