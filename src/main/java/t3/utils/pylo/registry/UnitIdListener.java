/*
 * Receives a unit's previous and new UUID when its id changes.
 */
package t3.utils.pylo.registry;

import java.util.UUID;

public interface UnitIdListener {
    void handleUnitIdChanged(UUID priorId, UUID newId);
}
