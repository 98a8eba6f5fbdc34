/*
 * Invitation to a shared folder, mapped from JSON by Gson, with the folder, the inviting user and
 * the offered right. Accepting or declining sends this invitation's id to TeamSharingApi. Equality
 * and hash use only the invitation id.
 */
package app.sharing;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Objects;

import org.bson.types.ObjectId;

import t3.k.sharing.TeamSharingApi;

public class FolderInvitation {

    @Expose
    @SerializedName("id")
    private ObjectId id;

    @Expose
    @SerializedName("folderId")
    private ObjectId folderId;

    @Expose
    @SerializedName("folderName")
    private String folderName;

    @Expose
    @SerializedName("creator")
    private UserRef creator;

    @Expose
    @SerializedName("right")
    private ShareRole right;

    public ObjectId getId() {
        return id;
    }

    public void setId(ObjectId id) {
        this.id = id;
    }

    public ObjectId getFolderId() {
        return folderId;
    }

    public void setFolderId(ObjectId folderId) {
        this.folderId = folderId;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public UserRef getCreator() {
        return creator;
    }

    public void setCreator(UserRef creator) {
        this.creator = creator;
    }

    public ShareRole getRight() {
        return right;
    }

    public void setRight(ShareRole right) {
        this.right = right;
    }

    /**
     * Sends the id as a hex string in a one-element list. It reports success only when the API
     * returns a list with exactly one invitation; null or any other size gives false.
     */
    public boolean accept() {
        List<FolderInvitation> invitations = TeamSharingApi.acceptInvitations(List.of(this.getId().toHexString()));
        return (invitations != null && invitations.size() == 1);
    }

    /**
     * Same rule as accept: success means exactly one invitation comes back.
     */
    public boolean decline() {
        List<FolderInvitation> invitations = TeamSharingApi.declineInvitations(List.of(this.getId().toHexString()));
        return (invitations != null && invitations.size() == 1);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FolderInvitation that = (FolderInvitation) o;
        // Two invitations are equal when their ids are equal, including when both ids are null.
        return Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

}
