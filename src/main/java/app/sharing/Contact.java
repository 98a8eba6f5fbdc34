/*
 * Contact from the sharing service, read through Gson's @Expose and @SerializedName mapping. It
 * holds a user reference plus full name and team. It converts to a ShareRecipient and renders as a
 * label for choosing recipients.
 */
package app.sharing;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.StringUtils;

public class Contact {

    @Expose
    @SerializedName("user")
    private UserRef user;

    @Expose
    @SerializedName("fullName")
    private String fullName;

    @Expose
    @SerializedName("teamName")
    private String teamName;

    @Expose
    @SerializedName("teamId")
    private String teamId;

    public UserRef getUser() {
        return user;
    }

    public void setUser(UserRef user) {
        this.user = user;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getTeamName() {
        return teamName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public String getTeamId() {
        return teamId;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    /**
     * Both the original and the actual email of the recipient start as this contact's email, and
     * the user id and full name are carried over.
     */
    public ShareRecipient toContact() {
        ShareRecipient r = new ShareRecipient();
        r.setOriginalEmail(this.user.getEmail());
        r.setActualEmail(this.user.getEmail());
        r.setUserId(this.user.getUserId());
        r.setName(this.fullName);
        return r;
    }

    @Override
    public String toString() {
        if (StringUtils.isBlank(fullName)) {
            return this.user.getEmail();
        } else {
            return this.fullName + " (" + this.user.getEmail() + ")";
        }
    }

}
