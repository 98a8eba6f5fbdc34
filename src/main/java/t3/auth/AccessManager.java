/*
 * Serves as the process-wide entry point to the access manager feature. getInstance lazily builds
 * one instance around an AccessManagerClient. isEnabled combines a feature flag with the stored
 * setting, getProjects delegates to the client, and getConnections returns a fixed two-level tree
 * of group and host connections. Connection ids come from name-based UUIDs, so the same names give
 * the same ids on every call and every run. Each host points at its group through the parent id.
 */
package t3.auth;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.pmw.tinylog.Logger;

import app.model.GraphNode;
import t3.auth.access.AccessManagerSettings;
import t3.utils.FeatureFlags;
import app.utils.connman.Connection3;
import t3.utils.connman.servers.ReplicaQuery;

/**
 * Entry point for Access Manager consumers
 */
public final class AccessManager {

    private final AccessManagerClient client;
    private static AccessManager instance;

    private AccessManager() {
        client = new AccessManagerClient();
    }

    public static AccessManager getInstance() {
        if (instance == null) {
            try {
                instance = new AccessManager();
            } catch (Exception e) {
                // A failed constructor leaves instance null, so this call returns null and the
                // next call tries again.
                Logger.error("Failed to create Access Manager", e);
            }
        }
        return instance;
    }

    /**
     * Returns true if the Access Manager feature flag is on and the feature is enabled in settings.
     */
    public boolean isEnabled() {
        return FeatureFlags.ACCESS_MANAGER.isEnabled()
                && AccessManagerSettings.getInstance().isEnabled();
    }

    public List<Connection3> getConnections() {
        // Fixed connection tree: two groups with their host connections
        var connections = new ArrayList<Connection3>();

        // -------------------------------
        // Group: Analytics Platform
        // -------------------------------
        UUID MAIN_GROUP_ID = nameToUuid("Analytics Platform");
        UUID SUB_GROUP_ID = nameToUuid("User Service");

        // Groups get no parent id and are added ahead of their hosts, so a consumer reading the
        // list in order sees each parent before the children that reference it.
        Connection3 group1 = createConnection("Analytics Platform", MAIN_GROUP_ID);
        connections.add(group1);

        connections.add(createHostConnection("Localhost",
                "localhost", 27017,
                MAIN_GROUP_ID));

        connections.add(createHostConnection("Production Cluster",
                "prod-analytics.example", 27017,
                MAIN_GROUP_ID));

        connections.add(createHostConnection("Staging Cluster",
                "staging-analytics.example", 27017,
                MAIN_GROUP_ID));

        // -------------------------------
        // Group: User Service
        // -------------------------------
        Connection3 group2 = createConnection("User Service", SUB_GROUP_ID);
        connections.add(group2);

        connections.add(createHostConnection("Users DB",
                "users-db.example", 27017,
                SUB_GROUP_ID));

        connections.add(createHostConnection("Auth DB",
                "auth-db.example", 27017,
                SUB_GROUP_ID));

        return connections;
    }

    public List<GraphNode> getProjects() {
        return client.getProjects();
    }


    // -------------------------------
    // Stable id derived from a name
    // -------------------------------
    private UUID nameToUuid(String name) {
        // Builds a version 3 UUID from the MD5 of the UTF-8 bytes, so equal names always map to
        // the same id; two hosts sharing a display name would therefore share an id.
        return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
    }

    private Connection3 createConnection(String name, UUID id) {
        var c = new Connection3();
        c.setId(id);
        c.setName(name);
        c.setGroup(true);
        c.setEnabled(true);
        return c;
    }

    // -------------------------------
    // Helper method to create host connection
    // -------------------------------
    private Connection3 createHostConnection(String name, String host, int port, UUID parentId) {
        var c = new Connection3();
        c.setId(nameToUuid(name));
        c.setName(name);
        c.setGroup(false);
        c.setParentId(parentId);
        c.setEnabled(true);

        // Host and port go into a ReplicaQuery; every host built in getConnections uses port
        // 27017.
        c.setReplicaQuery(new ReplicaQuery(host, port));
        return c;
    }


}
