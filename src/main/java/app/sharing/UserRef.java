/*
 * Reference to a user by email and, when known, user id, mapped to JSON by Gson and used for
 * creators, senders, lock holders and contacts.
 */
package app.sharing;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserRef {

    @Expose
    @SerializedName("email")
    private String email;

    @Expose
    @SerializedName("userId")
    private String userId;

    /**
     * The user id stays null when only an email is known.
     */
    public UserRef(String email) {
        this.email = email;
    }

    public UserRef(String email, String userId) {
        this.email = email;
        this.userId = userId;
    }

    public String getEmail() {
        return this.email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Notifications name the user by email, the one field every reference carries.
     */
    public String getDisplayName() {
        return this.email;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

}
