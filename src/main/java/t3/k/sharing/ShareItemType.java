/*
 * Shared item kinds; each @SerializedName matches the constant's own name, so Gson reads and
 * writes these exact upper-case strings.
 */
package t3.k.sharing;

import com.google.gson.annotations.SerializedName;

/**
 * Types of shared items.
 */
public enum ShareItemType {

    @SerializedName("FOLDER")
    FOLDER,
    
    @SerializedName("INVITATION")
    INVITATION,

    @SerializedName("RESOURCE")
    RESOURCE,
    
    @SerializedName("QUICKSHARE")
    QUICKSHARE,
    
    @SerializedName("SERVICE")
    SERVICE;
}
