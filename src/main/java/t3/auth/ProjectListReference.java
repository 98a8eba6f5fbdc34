package t3.auth;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

import app.model.GraphNode;

/**
 * A Jackson type token for the user's projects, each with its connections; the stored client is
 * not used during parsing.
 */
class ProjectListReference extends TypeReference<List<GraphNode>> {
    final AccessManagerClient client;
    ProjectListReference(AccessManagerClient client) {
        this.client = client;
    }
};
