/*
 * Turns a shared-folder JSON object into a Folder. The object is bound to a SharedFolder through
 * the common Gson instance. Then each entry of its resources array becomes a Resource under the
 * folder's hex id, and that resource's hex id is added to the folder's items.
 */
package app.sharing;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import t3.utils.json.JsonSupport;

public class Folder {
    public SharedFolder connection;
    public List<Resource> resources = new ArrayList<>();

    public static Folder fromJsonObject(JsonObject src) {
        Folder result = new Folder();
        var gson = JsonSupport.getGson();
        result.connection = gson.fromJson(src, SharedFolder.class);
        // A null from JsonSupport.get skips resource building entirely.
        Optional.ofNullable(JsonSupport.get(src, "resources"))
                .map(JsonElement::getAsJsonArray)
                .ifPresent(r -> r.forEach(json -> {
                    var resource = Resource.fromJson2(result.connection.getId().toHexString(), json.getAsJsonObject());
                    result.connection.withItems(i -> i.add(resource.getId().toHexString()));
                    result.resources.add(resource);
                }));
        return result;
    }

}
