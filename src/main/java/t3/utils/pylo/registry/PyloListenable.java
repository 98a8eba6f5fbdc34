/*
 * Contract for an item that has a UUID, an enabled flag and a title, and that accepts
 * UnitIdListener callbacks.
 */
package t3.utils.pylo.registry;

import java.util.UUID;

public interface PyloListenable {
    public UUID getId();
    public boolean isEnabled();
    public void setEnabled(boolean enabled);
    public String getTitle();
    public void setTitle(String name);
    public void addListener(UnitIdListener listener);
    public void removeListener(UnitIdListener listener);
}
