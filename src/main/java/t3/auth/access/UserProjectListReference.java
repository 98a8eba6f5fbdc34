/*
 * Jackson type token that reads the project list as plain objects for
 * AccessManagerApi.getProjects.
 */
package t3.auth.access;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

class UserProjectListReference extends TypeReference<List<Object>> {
    final AccessManagerApi client;
    UserProjectListReference(AccessManagerApi client) {
        this.client = client;
    }
};
