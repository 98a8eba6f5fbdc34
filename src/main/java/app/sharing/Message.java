/*
 * Quick-share message: a stored item sent by one user to a list of addressees, with its shared
 * content. It is read from JSON by fromJson3 and accepted or rejected through TeamSharingApi.
 * Equality and hash use only the stored id.
 */
package app.sharing;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import t3.common.lic2.CryptoUtils;
import t3.k.sharing.TeamSharingApi;
import app.ui.providers.StoredItem;
import t3.utils.json.JsonSupport;

public class Message extends StoredItem {

    private UserRef sender;

    private List<UserRef> addressees;

    public UserRef getSender() {
        return sender;
    }

    public void setSender(UserRef sender) {
        this.sender = sender;
    }

    public List<UserRef> getAddressees() {
        return addressees;
    }

    public void setAddressees(List<UserRef> addressees) {
        this.addressees = addressees;
    }

    /**
     * Returns the message the API gives back for the accepted share, as is.
     */
    public Message accept() {
        return TeamSharingApi.acceptQuickShare(this.getId().toHexString());
    }

    public boolean decline() {
        // Success means the API returned exactly one message for this id; null or any other size
        // gives false.
        List<Message> messages = TeamSharingApi.rejectQuickShares(List.of(this.getId().toHexString()));
        return (messages != null && messages.size() == 1);
    }

    @Override
    public JsonObject toJson() {
        JsonObject j1 = super.toJson();
        // Addressees are added to the base JSON; the sender is not written here.
        j1.add("addressees", JsonSupport.getGson().toJsonTree(this.getAddressees()));
        return j1;
    }

    /**
     * The base fields are read first, so type and metadata are set before the content factory
     * below uses them.
     */
    public static Message fromJson3(JsonObject json) {
        Message msg = (Message) fromJson(new Message(), json);
        // A missing "sender" key leaves the sender null.
        msg.setSender(Optional.ofNullable(JsonSupport.get(json, "sender")).map(e -> (UserRef) JsonSupport.getGson().fromJson(e, UserRef.class)).orElse(null));
        // A missing "addressees" key gives an empty immutable list rather than null.
        msg.setAddressees(Optional.ofNullable(JsonSupport.get(json, "addressees")).map(e -> e.getAsJsonArray()).map(e -> {
            List<UserRef> entries = new ArrayList<>();
            e.forEach(v -> {
                entries.add((UserRef) JsonSupport.getGson().fromJson(v, UserRef.class));
            });
            return entries;
        }).orElse(Collections.emptyList()));
        // The content is a base64 text that is decoded into a String with the platform default
        // charset. The item type's factory then turns it into an item, using this message's
        // metadata.
        msg.setContent(Optional.ofNullable(JsonSupport.get(json, "content"))
                .map(e -> e.getAsString())
                .map(b -> new String(CryptoUtils.fromBase64(b)))
                .map(c -> msg.getType().getConstructor().createResource(c, msg.getMetadata()))
                .orElse(null));
        return msg;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses instanceof, so a subclass instance with the same id also counts as equal.
        if (o instanceof Message) {
            Message msg = (Message) o;
            return Objects.equals(this.getId(), msg.getId());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.getId());
    }
}
