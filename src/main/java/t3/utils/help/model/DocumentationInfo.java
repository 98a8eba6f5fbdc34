package t3.utils.help.model;

import org.bson.Document;

/**
 * The help shown next to a completion proposal: the signature of the proposed function and its
 * documentation text. Proposals carry it as JSON.
 */
public final class DocumentationInfo {

    private final String signature;
    private final String documentation;

    private DocumentationInfo(String signature, String documentation) {
        this.signature = signature;
        this.documentation = documentation;
    }

    public static DocumentationInfo of(String signature, String documentation) {
        return new DocumentationInfo(signature, documentation);
    }

    /** {"signature": ..., "documentation": ...}; a missing part is written as null. */
    public String toJson() {
        return new Document("signature", signature).append("documentation", documentation).toJson();
    }
}
