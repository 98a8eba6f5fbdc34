package t3.auth;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

/**
 * A Jackson type token for a list of untyped JSON values; the stored client is not used during
 * parsing.
 */
class ProjectListReference extends TypeReference<List<Object>> {
    final AccessManagerClient client;
    ProjectListReference(AccessManagerClient client) {
        this.client = client;
    }
};
